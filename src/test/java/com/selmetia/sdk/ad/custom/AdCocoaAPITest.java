/*
 * Exercises the public AdCocoaAPI against the stub server under Robolectric. setUp points the SDK
 * at the stub, sets the platform id and a per-test user id, and calls init. Each test drives API
 * calls through call(), which wraps them in a callback that stores the success value or the error
 * code in a one-slot box and waits on the main looper for it. Tests cover registration, ad list
 * paging and install states, error codes from network and server failures, the point ledger, click
 * handling, the receiver lifecycle and Parcel round trips.
 */
package com.selmetia.sdk.ad.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcel;

import com.selmetia.sdk.TestSupport;
import com.selmetia.sdk.ad.custom.other.AdEvent;
import com.selmetia.sdk.ad.custom.other.CustomAdManager;
import com.selmetia.sdk.ad.custom.other.JsonCodec;
import com.selmetia.sdk.ad.custom.other.ReportManager;
import com.selmetia.sdk.ad.custom.receiver.AdCocoaStateReceiver;
import com.selmetia.sdk.other.HttpRequester;
import com.selmetia.sdk.other.LocalAdStore;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class AdCocoaAPITest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The nanoTime suffix lets events recorded on the shared stub server for this test be told
     * apart from those of other tests.
     */
    private final String uid = "u" + System.nanoTime();

    @Before
    public void setUp() {
        // This also restores the base URL after a test that redirected it to its own local
        // HttpServer.
        TestSupport.server();
        AdCocoaAPI.setPlatformId("demo-platform");
        AdCocoaAPI.setUserId(uid);
        AdCocoaAPI.init(app);
    }

    @After
    public void tearDown() {
        // Clears the user id and the saved download so that state held in these singletons does
        // not carry into the next test.
        AdCocoaAPI.setUserId(null);
        LocalAdStore.getInstance().remove("com.example.weather");
    }

    @Test
    public void firstRequestRegistersWithServerKeyThenRuns() {
        // Clearing the custom id and planting a wrong key forces the first query to register
        // again. The asserts then show that registration replaced the key with the server's and
        // saved client_id in preferences.
        CustomAdManager.getInstance().resetCustomId();
        CustomAdManager.getInstance().setSdkKey("stale-key");
        assertNotNull(this.<AdCocoaPoint>call(cb -> AdCocoaAPI.queryPoint(app, cb)));
        assertEquals("selmetia-stub-public-key-01", CustomAdManager.getInstance().getSdkKey());
        assertTrue(CustomAdManager.getInstance().isCustomIdSet());
        assertTrue(app.getSharedPreferences("selmetia_custom", 0).contains("client_id"));
    }

    @Test
    public void adListPageCarriesImagesAndStates() {
        LocalAdStore.getInstance().saveDownloaded(ad("tok-weather", "com.example.weather"));
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.notes";
        launcher.activityInfo.name = "com.example.notes.Main";
        // Registers a launcher activity for com.example.notes so the package manager reports that
        // app as installed.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.notes"), launcher);

        List<AdCocoaDetail> ads = call(cb -> AdCocoaAPI.queryAdList(app, 0, 3, cb));
        assertEquals(3, ads.size());
        // The expected states follow the local setup: an ad saved as downloaded reads INSTALL, an
        // installed package reads OPEN, and an ad with nothing local reads DOWNLOAD.
        assertEquals(AdCocoaState.INSTALL.state, ads.get(0).state);
        assertEquals(AdCocoaState.OPEN.state, ads.get(1).state);
        assertEquals(AdCocoaState.DOWNLOAD.state, ads.get(2).state);
        assertNotNull(ads.get(0).iconBitmap);
        assertEquals("tok-chess", this.<List<AdCocoaDetail>>call(cb -> AdCocoaAPI.queryAdList(app, 1, 3, cb)).get(0).adToken);
    }

    @Test
    public void networkFailureReachesOnError() {
        TestSupport.offline(app);
        Object[] box = new Object[1];
        // Uses callback directly rather than call(), because an Integer error code is the expected
        // outcome here and call() would fail on it.
        AdCocoaAPI.queryAdList(app, 0, 3, callback(box));
        TestSupport.waitFor("error", () -> box[0] != null);
        assertEquals(-1, box[0]);
    }

    @Test
    public void replyWithoutDataOrRefusedRegistrationStillAnswers() throws Exception {
        int[] status = {0};
        // Port 0 lets the system pick a free port; the handler answers every request with HTTP 200
        // and a JSON body whose data is null.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Requests with X-Command 101 get status 1005 and all others get status[0]. With
            // status 0 the first query expects onSucceed(null); with 1001 the second expects
            // onError with -5.
            boolean register = "101".equals(ex.getRequestHeaders().getFirst("X-Command"));
            byte[] reply = ("{\"status\":" + (register ? 1005 : status[0]) + ",\"data\":null}").getBytes();
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        server.start();
        HttpRequester.getInstance().setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        // The box starts non-null so the wait can tell a null success value apart from no reply
        // yet.
        Object[] box = {"none"};
        AdCocoaAPI.queryAdList(app, 0, 3, callback(box));
        TestSupport.waitFor("empty list", () -> box[0] == null);
        // The handler reads the array on each exchange, so this change affects only later
        // requests.
        status[0] = 1001;
        AdCocoaAPI.queryAdList(app, 0, 3, callback(box));
        TestSupport.waitFor("error", () -> box[0] != null);
        assertEquals(-5, box[0]);
        // The base URL still points at this stopped server; the next setUp resets it through
        // server().
        server.stop(0);
    }

    @Test
    public void pointsComeFromTheServerLedger() {
        LocalAdStore.getInstance().saveDownloaded(ad("tok-chess", "com.example.chess"));
        // The callback is registered before the install broadcast is delivered, so the credit
        // produced by the receiver reaches it.
        AdCocoaPoint credited = call(cb -> {
            AdCocoaAPI.addOnActivatedCallback(cb);
            // Delivers PACKAGE_ADDED for the downloaded package straight to the receiver instead
            // of through the system.
            new AdCocoaStateReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.chess")));
        });
        assertEquals(Integer.valueOf(50), credited.amount);
        assertEquals(Integer.valueOf(50), this.<AdCocoaPoint>call(cb -> AdCocoaAPI.queryPoint(app, cb)).balance);

        // Spending 20 of 50 leaves 30; the request for 31 then exceeds that balance, and the test
        // expects onError with 2002.
        AdCocoaPoint spent = call(cb -> AdCocoaAPI.usePoint(app, 20, "hat", cb));
        assertEquals(Integer.valueOf(30), spent.balance);
        assertEquals(Integer.valueOf(20), spent.used);

        Object[] box = new Object[1];
        AdCocoaAPI.usePoint(app, 31, "car", callback(box));
        TestSupport.waitFor("refusal", () -> box[0] != null);
        assertEquals(2002, box[0]);
    }

    @Test
    public void clickOnWebAdOpensItAndReportsClick() {
        AdCocoaDetail promo = this.<List<AdCocoaDetail>>call(cb -> AdCocoaAPI.queryAdList(app, 0, 3, cb)).get(2);
        // The third ad on page 0 is a web promo, so clicking it starts a VIEW intent for its URL.
        AdCocoaAPI.clickAd(app, promo);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.example.com/sale", view.getDataString());
        // Reporting is asynchronous, so the test polls the stub's recorded events for one of type
        // 7 that carries this ad's token and this test's uid in extras.
        TestSupport.waitFor("click event", () -> TestSupport.server().events().stream().anyMatch(e ->
                ((Number) e.get("event_type")).intValue() == 7 && "tok-promo".equals(e.get("ad_token"))
                        && uid.equals(((java.util.Map<?, ?>) e.get("extras")).get("app_uid"))));
    }

    @Test
    public void resumeRegistersReceiverAndDestroyFlushesReports() {
        // onResume must register the connectivity receiver. onDestroy must both unregister it and
        // send queued events, which the event added in between shows by reaching the server.
        AdCocoaAPI.onResume(app);
        assertTrue(connectivityReceiverRegistered());
        ReportManager.getInstance().addEvent(new AdEvent(4, "tok-" + uid));
        AdCocoaAPI.onDestroy(app);
        assertFalse(connectivityReceiverRegistered());
        TestSupport.waitFor("flushed event", () -> TestSupport.server().events().stream()
                .anyMatch(e -> ("tok-" + uid).equals(e.get("ad_token"))));
    }

    @Test
    public void detailSurvivesParcelAndNamesItsApk() {
        AdCocoaDetail ad = ad("tok-x", "com.x");
        ad.adBillingMode = 2;
        ad.appName = "My App";
        ad.appVersion = "1.0";
        ad.proportion = "10";
        ad.pointName = "gold";
        ad.filePath = "/f.apk";
        Parcel p = Parcel.obtain();
        ad.writeToParcel(p, 0);
        p.setDataPosition(0);
        AdCocoaDetail back = AdCocoaDetail.CREATOR.createFromParcel(p);
        // Comparing JSON encodings checks every encoded field at once. filePath is asserted
        // separately, since JsonCodecTest shows the codec does not take it from JSON.
        assertEquals(JsonCodec.encode(ad), JsonCodec.encode(back));
        assertEquals("/f.apk", back.filePath);
        // The APK name joins appName, with the space removed, and the version. When appName is
        // null it uses the package name instead.
        assertEquals("MyApp_1.0.apk", ad.getApkFileName());
        ad.appName = null;
        assertEquals("com.x_1.0.apk", ad.getApkFileName());
        // Numeric state lookup: 2 gives OPEN and 7 gives ERROR.
        assertEquals(AdCocoaState.OPEN, AdCocoaState.getInstance(2));
        assertEquals(AdCocoaState.ERROR, AdCocoaState.getInstance(7));
    }

    /**
     * Matches on the simple class name, so any registered receiver class named
     * ConnectivityReceiver counts.
     */
    private boolean connectivityReceiverRegistered() {
        return shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver.getClass().getSimpleName().equals("ConnectivityReceiver"));
    }

    /**
     * A minimal detail with billing mode 4 and only the token and package set; every other field
     * keeps its default.
     */
    private static AdCocoaDetail ad(String token, String pkg) {
        AdCocoaDetail ad = new AdCocoaDetail();
        ad.adToken = token;
        ad.appPackageName = pkg;
        ad.adBillingMode = 4;
        return ad;
    }

    /** Runs an API call and returns what onSucceed got; onError codes fail the test. */
    @SuppressWarnings("unchecked")
    private <T> T call(Consumer<AdCocoaCallback<T>> api) {
        // One-slot box written by the callback; waitFor idles the main looper until it is filled.
        Object[] box = new Object[1];
        api.accept(callback(box));
        TestSupport.waitFor("reply", () -> box[0] != null);
        // onError stores an Integer code, so an Integer here means the call failed; a success
        // value that is itself an Integer would also trip this check.
        assertFalse("error " + box[0], box[0] instanceof Integer);
        return (T) box[0];
    }

    private static <T> AdCocoaCallback<T> callback(Object[] box) {
        return new AdCocoaCallback<T>() {
            public void onSucceed(T obj) {
                box[0] = obj;
            }

            public void onError(int code, String msg) {
                box[0] = code;
            }
        };
    }
}
