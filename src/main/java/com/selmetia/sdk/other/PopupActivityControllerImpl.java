/*
 * Builds the popup view as the activity's content, then fires the success listener stored by the
 * last open call exactly once. Whether back press is allowed is read from the shared popup
 * settings on every press. release detaches the view and drops the reference, so any later call on
 * it does nothing.
 */
package com.selmetia.sdk.other;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.ViewGroup;

import com.selmetia.sdk.SelmetiaPopupAdListener;

public class PopupActivityControllerImpl implements PopupActivityController {
	private PopupAdView adView;

	public void onCreate(Activity activity) {
		adView = new PopupAdView(activity, false);
		activity.setContentView(adView);
		// Taking the listener clears it, so if the activity is recreated, success is not reported
		// a second time.
		SelmetiaPopupAdListener listener = PopupListenerRegistry.getInstance().takeOpenListener();
		if (listener != null) {
			listener.onSucceed();
		}
	}

	public boolean isBackPressAllowed() {
		return SdkSettings.getInstance().getPopupSettings().closeableOnBackPressed;
	}

	public void onConfigurationChanged(Configuration newConfig, Activity activity) {
		// adView is null after release, so a configuration change that arrives late is ignored.
		if (adView != null) {
			adView.onConfigurationChanged(newConfig);
		}
	}

	/** Takes the popup off the screen, which reports its display and close events; once only. */
	public void release(Activity activity) {
		if (adView != null && adView.getParent() != null) {
			((ViewGroup) adView.getParent()).removeView(adView);
		}
		adView = null;
	}
}
