/*
 * Drives the AdCocoa interstitial adapter end to end under Robolectric. A helper builds an adapter
 * around an anonymous config host tied to a real test activity, with a listener that records every
 * core event as "event=value" in sent. One test requests, shows, clicks and closes a server ad
 * through the popup activity and checks the exact event sequence. The other gives a different ad
 * type and expects an immediate failure that leaves the SDK's platform id unchanged.
 */
package com.adsmogo.adapters.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ViewSwitcher;

import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.model.obj.Ration;
import com.selmetia.sdk.SelmetiaPopupActivity;
import com.selmetia.sdk.TestSupport;
import com.selmetia.sdk.ad.custom.other.CustomAdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdCocoaInterstitialAdapterTest {
	private final List<String> sent = new ArrayList<String>();
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Kept in a field so the host stays strongly reachable for the whole test, since the adapter
	 * holds it only weakly; a local variable could be collected.
	 */
	private AdsMogoConfigInterface host; // the adapter holds it weakly

	private AdCocoaInterstitialAdapter adapter(final int adType, String key) {
		// Starts the stub server and points the SDK's base URL at it before any adapter is built.
		TestSupport.server();
		host = new AdsMogoConfigInterface() {
			public WeakReference<Activity> getActivityReference() {
				return new WeakReference<Activity>(activity);
			}

			public AdsMogoConfigCenter getAdsMogoConfigCenter() {
				return new AdsMogoConfigCenter(adType);
			}
		};
		Ration ration = new Ration();
		ration.key = key;
		AdCocoaInterstitialAdapter adapter = new AdCocoaInterstitialAdapter(host, ration);
		// Appends each event in call order, so the assertion below compares an ordered list of
		// strings.
		adapter.setAdsMogoCoreListener((event, value) -> sent.add(event + "=" + value));
		return adapter;
	}

	@Test
	public void interstitialIsRequestedShownClickedAndClosed() {
		AdCocoaInterstitialAdapter adapter = adapter(128, "demo-platform");
		adapter.handle();
		// handle() answers asynchronously, so the main looper is idled until the first event
		// arrives before the ad is shown.
		TestSupport.waitFor("request result", () -> !sent.isEmpty());
		adapter.showInterstitialAd();
		ActivityController<SelmetiaPopupActivity> popup = Robolectric.buildActivity(
				SelmetiaPopupActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
		ViewSwitcher page = popup.get().findViewById(107);
		TestSupport.waitFor("ad on screen", () -> "tag_server_ad".equals(page.getCurrentView().getTag()));
		page.performClick();
		popup.get().onBackPressed();
		popup.destroy();
		assertEquals(Arrays.asList("sendInterstitialRequestResult=true", "sendInterstitialShowSucceed=true",
				"sendInterstitialClickCount=true", "sendInterstitialCloseed=false"), sent);
		adapter.finish();
	}

	@Test
	public void otherAdTypeFailsWithoutTouchingTheSdk() {
		adapter(2, "not-used").handle();
		assertEquals(Arrays.asList("sendInterstitialRequestResult=false"), sent);
		// Type 2 must fail before the key reaches CustomAdManager, so the manager's platform id
		// must differ from "not-used".
		assertNotEquals("not-used", CustomAdManager.getInstance().getPlatformId());
	}
}
