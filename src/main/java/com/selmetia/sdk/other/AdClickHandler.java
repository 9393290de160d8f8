/*
 * Handles a click on an ad: it reports AD_CLICK for billing, then takes one action in order of
 * priority. A launch intent for the ad's installed package comes first. Failing that, a stored
 * downloaded copy is installed, or a download starts when there is a download URL, or the target
 * URL is opened in a view intent.
 */
package com.selmetia.sdk.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.selmetia.sdk.ad.custom.AdCocoaDetail;
import com.selmetia.sdk.ad.custom.other.AdBillingReporter;
import com.selmetia.sdk.ad.custom.other.AdCocoaInstallManager;
import com.selmetia.sdk.ad.custom.other.AdDownloadManager;
import com.selmetia.sdk.ad.custom.other.AppLaunchChecker;
import com.selmetia.sdk.ad.custom.other.EventType;

/**
 * Acts on a clicked ad: opens its installed app, else installs the apk the SDK downloaded, else
 * downloads the app, else views its target URL. Serves the popup and AdCocoaAPI.clickAd.
 */
public class AdClickHandler {
	private static AdClickHandler instance;

	public static synchronized AdClickHandler getInstance() {
		if (instance == null) {
			instance = new AdClickHandler();
		}
		return instance;
	}

	public void handleClick(Context context, AdCocoaDetail ad) {
		// The click is reported before any action, even when no action applies.
		AdBillingReporter.reportEvent(context, AdCocoaInstallManager.event(EventType.AD_CLICK, ad), ad.adBillingMode);
		Intent intent = AppLaunchChecker.getInstance().getLaunchIntent(context, ad.appPackageName);
		AdCocoaDetail downloaded = LocalAdStore.getInstance().findByPackageName(ad.appPackageName);
		// Each branch tests intent == null, so an installed app is always opened instead of being
		// installed again or downloaded.
		if (intent == null && downloaded != null) {
			AdCocoaInstallManager.getInstance().install(context, downloaded.filePath);
		} else if (intent == null && !TextUtils.isEmpty(ad.appDownloadUrl)) {
			AdDownloadManager.getInstance().startDownload(context, ad);
		} else if (intent == null && !TextUtils.isEmpty(ad.targetUrl)) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.targetUrl));
		}
		if (intent != null) {
			// Starting an activity from a context that is not an Activity, such as the application
			// context, needs FLAG_ACTIVITY_NEW_TASK.
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		}
	}
}
