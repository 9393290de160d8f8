/*
 * Drives the SDK end to end as a host app would, under Robolectric, against a local ad server from
 * AdServerStub whose base url is given to HttpRequester before any request. After each SDK call,
 * await() idles the main looper until one more callback has reached answer(). The answers and
 * expected counters shared by answer() and await() make each call wait for exactly its own reply
 * or a timeout. The popup opens only after a successful prepare; then the offer wall list and
 * point calls run, and last the AdsMogo adapter goes through handle, show, back press and finish,
 * with this class as its AdsMogoConfigInterface.
 */
package com.selmetia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.adsmogo.adapters.sdk.AdCocoaInterstitialAdapter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.model.obj.Ration;
import com.selmetia.sdk.SelmetiaPopupActivity;
import com.selmetia.sdk.SelmetiaPopupAd;
import com.selmetia.sdk.SelmetiaPopupAdListener;
import com.selmetia.sdk.ad.custom.AdCocoaAPI;
import com.selmetia.sdk.ad.custom.AdCocoaCallback;
import com.selmetia.sdk.ad.custom.AdCocoaDetail;
import com.selmetia.sdk.ad.custom.AdCocoaPoint;
import com.selmetia.sdk.other.HttpRequester;
import com.selmetia.stub.AdServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * A host app's use of the SDK, played under Robolectric against the stand-in ad server. Run it with
 * {@code mvn -B test -Dtest=HostAppExample -Dsurefire.failIfNoSpecifiedTests=false}; it prints what
 * each call returned.
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample implements AdsMogoConfigInterface {
	/**
	 * Used both as the SDK platform id and as the adapter's ration key, so all three parts talk to
	 * the server as the same platform.
	 */
	private static final String PLATFORM_ID = "demo-platform";
	private Activity activity;
	/**
	 * Count of callbacks printed so far; answer() raises it, including for the timeout line.
	 */
	private int answers;
	/**
	 * Count of callbacks awaited so far; await() raises it by one and waits until answers reaches
	 * it.
	 */
	private int expected;

	@Test
	public void run() throws Exception {
		AdServerStub server = AdServerStub.start(new File("stubs/ad-server-data.json"));
		System.out.println("ad server stand-in at " + server.getBaseUrl());
		// Points the SDK's requester at the local server; this has to happen before any call below
		// sends a request.
		HttpRequester.getInstance().setBaseUrl(server.getBaseUrl());
		activity = Robolectric.buildActivity(Activity.class).setup().get();

		// The popup: prepare an ad, then open it; the system would start SelmetiaPopupActivity.
		SelmetiaPopupAd.setPlatformId(PLATFORM_ID);
		SelmetiaPopupAd.init(activity);
		// A one-element array, so the anonymous listener can report success back to this method.
		final boolean[] prepared = new boolean[1];
		SelmetiaPopupAd.prepare(activity, popupListener("SelmetiaPopupAd.prepare", prepared));
		await();
		// open needs a prepared ad, so the popup part is skipped when prepare reported onError or
		// timed out.
		if (prepared[0]) {
			SelmetiaPopupAd.open(activity, popupListener("SelmetiaPopupAd.open", null));
			// open starts the popup through startActivity; the activity is built here from that
			// intent so that its lifecycle runs.
			ActivityController<SelmetiaPopupActivity> popup = startedActivity();
			await();
			SelmetiaPopupAd.close(activity);
			popup.destroy();
		}

		// The offer wall and points.
		AdCocoaAPI.setPlatformId(PLATFORM_ID);
		AdCocoaAPI.setUserId("demo-user"); // the stand-in's data opens this user with 100 points
		AdCocoaAPI.init(activity);
		// The list result is not an AdCocoaPoint, so this Printer overrides describe instead of
		// using its cast.
		AdCocoaAPI.queryAdList(activity, 0, 10, new Printer<List<AdCocoaDetail>>("AdCocoaAPI.queryAdList") {
			String describe(List<AdCocoaDetail> ads) {
				StringBuilder text = new StringBuilder(ads.size() + " ads:");
				for (AdCocoaDetail ad : ads) {
					text.append(" [").append(ad.adTitle).append(", ").append(ad.appPackageName).append("]");
				}
				return text.toString();
			}
		});
		await();
		AdCocoaAPI.queryPoint(activity, new Printer<AdCocoaPoint>("AdCocoaAPI.queryPoint"));
		await();
		AdCocoaAPI.usePoint(activity, 10, "example purchase", new Printer<AdCocoaPoint>("AdCocoaAPI.usePoint"));
		await();

		// The AdsMogo adapter, driven the way the mediation SDK (its stand-in) drives it.
		Ration ration = new Ration();
		ration.key = PLATFORM_ID;
		AdCocoaInterstitialAdapter adapter = new AdCocoaInterstitialAdapter(this, ration);
		// Every adapter event counts as an answer, so each await below waits for the next event.
		adapter.setAdsMogoCoreListener((event, value) -> answer("adapter -> " + event + "(" + value + ")"));
		adapter.handle();
		await();
		adapter.showInterstitialAd();
		ActivityController<SelmetiaPopupActivity> popup = startedActivity();
		await();
		popup.get().onBackPressed(); // the adapter lets the back key close the popup
		popup.destroy();
		await();
		adapter.finish();
		System.out.println("adapter.finish done");
		server.stop();
	}

	/**
	 * A new weak reference on each call, so holding it does not keep the activity alive.
	 */
	public WeakReference<Activity> getActivityReference() {
		return new WeakReference<Activity>(activity);
	}

	public AdsMogoConfigCenter getAdsMogoConfigCenter() {
		return new AdsMogoConfigCenter(128);
	}

	/**
	 * succeeded may be null when the caller does not need the outcome; only onSucceed writes to
	 * it.
	 */
	private SelmetiaPopupAdListener popupListener(final String call, final boolean[] succeeded) {
		return new SelmetiaPopupAdListener() {
			public void onSucceed() {
				if (succeeded != null) {
					succeeded[0] = true;
				}
				answer(call + " -> onSucceed");
			}

			public void onError(int errorCode, String message) {
				answer(call + " -> onError(" + errorCode + ", " + message + ")");
			}
		};
	}

	private class Printer<T> implements AdCocoaCallback<T> {
		private final String call;

		Printer(String call) {
			this.call = call;
		}

		/**
		 * The default casts to AdCocoaPoint, so a Printer for any other result type must override
		 * it or a ClassCastException follows.
		 */
		String describe(T result) {
			AdCocoaPoint p = (AdCocoaPoint) result;
			return "total=" + p.total + " amount=" + p.amount + " used=" + p.used + " balance=" + p.balance;
		}

		public void onSucceed(T result) {
			answer(call + " -> onSucceed: " + describe(result));
		}

		public void onError(int errorCode, String errorMsg) {
			answer(call + " -> onError(" + errorCode + ", " + errorMsg + ")");
		}
	}

	/**
	 * Every printed callback and the timeout line go through here, so answers stays in step with
	 * expected.
	 */
	private void answer(String line) {
		System.out.println(line);
		answers++;
	}

	/** The activity the system would start from the intent the SDK handed to startActivity. */
	private ActivityController<SelmetiaPopupActivity> startedActivity() {
		// getNextStartedActivity takes the newest intent the test activity passed to
		// startActivity; setup moves the new activity through its lifecycle up to resumed and
		// visible.
		return Robolectric.buildActivity(SelmetiaPopupActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup();
	}

	/** Runs the main looper until the next callback arrives (at most 15 s). */
	private void await() throws InterruptedException {
		// Each await waits for exactly one more answer than the previous one did.
		expected++;
		// 750 rounds of 20 ms make the 15 s limit; idling runs whatever the SDK posted to the main
		// looper, and the sleep gives its worker threads time.
		for (int i = 0; answers < expected && i < 750; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// The timeout line is counted as the answer, so the next await waits for its own callback.
		if (answers < expected) {
			answer("(no answer within 15 s)");
		}
	}
}
