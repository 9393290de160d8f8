/*
 * Follows an app ad from click to install against the stub server. ad() fetches the first ten ads
 * and picks one by token. Clicking it downloads its APK and starts an install intent. Delivering
 * PACKAGE_ADDED to AdCocoaStateReceiver then credits points to callbacks registered with
 * addOnActivatedCallback. Callback errors become AssertionErrors stored in the box and rethrown by
 * await, so a failed call ends the test with its code and message.
 */
package com.selmetia.sdk.ad.custom.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.selmetia.sdk.TestSupport;
import com.selmetia.sdk.ad.custom.AdCocoaAPI;
import com.selmetia.sdk.ad.custom.AdCocoaCallback;
import com.selmetia.sdk.ad.custom.AdCocoaDetail;
import com.selmetia.sdk.ad.custom.AdCocoaPoint;
import com.selmetia.sdk.ad.custom.receiver.AdCocoaStateReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class AppDownloadTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.server();
        AdCocoaAPI.setPlatformId("demo-platform");
        AdCocoaAPI.init(app);
    }

    @Test
    public void clickedAppInstallsAndItsInstallCreditsPoints() {
        // The click downloads the APK and starts an install activity whose data points at the
        // file; the size check shows the file was actually written.
        AdCocoaAPI.clickAd(app, ad("tok-weather"));
        Intent install = installIntent();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(install.getData().getPath()).length() > 0);

        // Registering first and then delivering the install of the downloaded package is expected
        // to credit 30 points and record events 9 and 10 for this token on the server.
        AdCocoaPoint credited = await("credited points", cb -> {
            AdCocoaAPI.addOnActivatedCallback(cb);
            added("com.example.weather");
        });
        assertEquals(Integer.valueOf(30), credited.amount);
        TestSupport.waitFor("install events", () -> reported(9) && reported(10));
    }

    @Test
    public void otherPackageChangesNothing() throws Exception {
        Object[] box = new Object[1];
        AdCocoaAPI.addOnActivatedCallback(callback(box, "activation"));
        // A package with no matching ad must trigger no activation; the sleep and idle give any
        // callback time to run before the null check.
        added("com.example.unknown");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(box[0]);
    }

    @Test
    public void missingApkToastsErrorLookupText() {
        // The click on tok-notes must end in a toast whose text equals ErrorLookup's description
        // for code 2.
        AdCocoaAPI.clickAd(app, ad("tok-notes"));
        TestSupport.waitFor("error toast", () -> ErrorLookup.lookup(2).description.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void networkBackRestartsDownload() {
        AdCocoaDetail ad = ad("tok-chess");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo on = cm.getActiveNetworkInfo();
        // Registers the connectivity receiver that later reacts to the broadcast.
        AdCocoaAPI.onResume(app);
        // With no active network, the click must end in a toast that starts with the network-error
        // prefix instead of a download.
        shadowOf(cm).setActiveNetworkInfo(null);
        AdCocoaAPI.clickAd(app, ad);
        TestSupport.waitFor("network toast", () -> ShadowToast.getTextOfLatestToast().startsWith("网络异常"));
        shadowOf(cm).setActiveNetworkInfo(on);
        // Restoring the network and broadcasting CONNECTIVITY_ACTION must restart the download;
        // the resulting install intent names the file from getApkFileName.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(ad.getApkFileName(), new File(installIntent().getData().getPath()).getName());
    }

    private AdCocoaDetail ad(String token) {
        // Page 0 with size 10 must hold every token these tests use; get() throws if the token is
        // missing.
        List<AdCocoaDetail> ads = await("ad list", cb -> AdCocoaAPI.queryAdList(app, 0, 10, cb));
        return ads.stream().filter(a -> token.equals(a.adToken)).findFirst().get();
    }

    private Intent installIntent() {
        Intent[] started = new Intent[1];
        // Each poll consumes the next started activity, so the first non-null intent is the one
        // kept in started[0].
        TestSupport.waitFor("install intent", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    private void added(String pkg) {
        new AdCocoaStateReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
    }

    private static boolean reported(int type) {
        return TestSupport.server().events().stream().anyMatch(e ->
                "tok-weather".equals(e.get("ad_token")) && ((Number) e.get("event_type")).intValue() == type);
    }

    @SuppressWarnings("unchecked")
    private static <T> T await(String what, Consumer<AdCocoaCallback<T>> call) {
        Object[] box = new Object[1];
        call.accept(callback(box, what));
        TestSupport.waitFor(what, () -> box[0] != null);
        // Rethrowing here fails the test with the call's code and message instead of an unclear
        // cast error later.
        if (box[0] instanceof AssertionError) {
            throw (AssertionError) box[0];
        }
        return (T) box[0];
    }

    private static <T> AdCocoaCallback<T> callback(Object[] box, String what) {
        return new AdCocoaCallback<T>() {
            public void onSucceed(T obj) {
                box[0] = obj;
            }

            public void onError(int code, String msg) {
                box[0] = new AssertionError(what + ": " + code + " " + msg);
            }
        };
    }
}
