/*
 * Checks when AdBillingReporter sends queued events to the stub server. setUp points the SDK at
 * the stub and finishes CustomAdManager init. report() builds an AdEvent with a per-test token
 * prefix and a billing mode, and seen() searches the server's recorded events for that token. One
 * test holds an event while the SDK sees no network and expects a later event to flush the queue;
 * the other expects an event the server never received to stay queued until finishPending sends
 * it.
 */
package com.selmetia.sdk.ad.custom.other;

import static android.net.ConnectivityManager.TYPE_WIFI;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Looper;

import com.selmetia.sdk.TestSupport;
import com.selmetia.sdk.other.HttpRequester;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AdBillingReporterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The stub server's event log persists across tests, so this prefix keeps each test's tokens
     * distinct.
     */
    private final String tag = "r" + System.nanoTime() + "-";

    @Before
    public void setUp() {
        TestSupport.server();
        CustomAdManager.getInstance().setPlatformId("demo-platform");
        CustomAdManager.getInstance().finishInit(app);
    }

    @Test
    public void offlineOnlyBillingEventsSendTheQueue() throws Exception {
        // The SDK's own check sees a disconnected wifi; the HTTP client still reaches the server by mobile.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, TYPE_WIFI, 0, true, State.DISCONNECTED));
        report(EventType.AD_DISPLAY_START, "held", 2);
        // The sleep plus idle gives any send time to happen, so the negative check that follows
        // means something.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(seen("held"));
        // The click, sent while the network is still seen as offline, is expected to carry the
        // held display event with it.
        report(EventType.AD_CLICK, "click", 2);
        TestSupport.waitFor("queue sent by a click", () -> seen("held") && seen("click"));
        // Later events with billing modes 1 and 5 must both reach the server.
        report(EventType.APP_INSTALLED, "install", 1);
        report(EventType.AD_DISPLAY_START, "display", 5);
        TestSupport.waitFor("install and display", () -> seen("install") && seen("display"));
    }

    @Test
    public void eventsTheServerDidNotTakeStayQueued() throws Exception {
        // Loopback port 1 is expected to refuse the connection, so the first send fails and the
        // event stays queued.
        HttpRequester.getInstance().setBaseUrl("http://127.0.0.1:1/");
        report(EventType.AD_CLICK, "retry", 2);
        Thread.sleep(300);
        // Restores the stub URL; finishPending is called on each poll so the queue is retried
        // until the event is seen.
        TestSupport.server();
        TestSupport.waitFor("event sent again", () -> {
            ReportManager.getInstance().finishPending();
            return seen("retry");
        });
    }

    private void report(EventType type, String token, int billingMode) {
        AdBillingReporter.reportEvent(app, new AdEvent(type.value, tag + token), billingMode);
    }

    private boolean seen(String token) {
        return TestSupport.server().events().stream().anyMatch(e -> (tag + token).equals(e.get("ad_token")));
    }
}
