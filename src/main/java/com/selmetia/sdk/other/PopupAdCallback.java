/*
 * Handles the reply to an ad request made for one page slot of the popup. parseResult takes the
 * first ad of the response, reports it as fetched, updates its task and loads its icon and square
 * picture. onResult puts that ad in its slot and shows it only if the picture loaded. On a
 * response error the popup falls back to the 15 second default. On a network error it tries an
 * offline ad from LocalAdStore, whose images are loaded with the flag set to false. onResult,
 * onResponseError and onNetError each end in restartTimer, so the popup keeps cycling whether or
 * not an ad was shown.
 */
package com.selmetia.sdk.other;

import com.selmetia.sdk.ad.custom.AdCocoaDetail;
import com.selmetia.sdk.ad.custom.other.AdBillingReporter;
import com.selmetia.sdk.ad.custom.other.AdEvent;
import com.selmetia.sdk.ad.custom.other.EventType;
import android.util.Log;

class PopupAdCallback  extends RequestCallback<AdListResponse> {

	final PopupTaskHandler owner;
	/**
	 * Position in popup.ads that this request fills.
	 */
	private final int index;

	PopupAdCallback(PopupTaskHandler owner, int index) {
		this.owner = owner;
		this.index = index;
	}

	@Override
	public void onResult(AdListResponse response, AdRequest request, Object obj) {
		// obj is cast to the AdCocoaDetail type that parseResult returns.
		AdCocoaDetail ad = (AdCocoaDetail) obj;
		if (ad != null && ad.adBitmap != null) {
			owner.popup.ads.set(index, ad);
			// effectiveAdDuration is scaled by 1000 here, so a value of 8 gives an 8000 ms
			// display. onAdDisplayed then reports the display start and draws the page.
			owner.popup.setDisplayDuration(1000 * ad.effectiveAdDuration.intValue());
			owner.popup.onAdDisplayed(index);
		} else {
			owner.popup.setDisplayDuration(15000);
		}
		owner.popup.restartTimer();
	}

	@Override
	public Object parseResult(AdListResponse response, AdRequest request) {
		AdCocoaDetail ad = null;
		if (response != null && !response.ads.isEmpty()) {
			// remove(0) takes the ad out of the response list, so that list loses it.
			ad = response.ads.remove(0);
			AdEvent fetchedEvent = new AdEvent(EventType.AD_FETCHED.value, ad.adToken);
			AdBillingReporter.reportEvent(this.owner.popup.getContext(), fetchedEvent, ad.adBillingMode.intValue());
			AdTaskTracker.getInstance().updateTask(ad.taskId, false);
			ad.iconBitmap = ImageLoader.getInstance().loadBitmap(ad.appIconUrl, true);
			ad.adBitmap = ImageLoader.getInstance().loadBitmap(ad.pictureUrlSquare, true);
			// The downloaded event is sent only when the square picture loaded, the same test
			// onResult uses before showing the ad.
			if(ad.adBitmap != null) {
				AdEvent downloadedEvent = new AdEvent(EventType.AD_RES_DOWNLOADED.value, ad.adToken);
				AdBillingReporter.reportEvent(owner.popup.getContext(), downloadedEvent, ad.adBillingMode.intValue());
			}
		} else {
			owner.popup.setDisplayDuration(15000);
		}
		return ad;
	}

	@Override
	public void onResponseError(AdListResponse response, AdRequest request, ResponseError error) {
		Log.e("", "onResponseError() resultCode=" + error.resultCode);
		owner.popup.setDisplayDuration(15000);
		owner.popup.restartTimer();
	}

	@Override
	public void onNetError(Exception exception) {
		Log.e("", "onNetError() exception=" + exception.getMessage());
		AdCocoaDetail ad = LocalAdStore.getInstance().getOfflineAd();
		if(ad != null) {
			ad.iconBitmap = ImageLoader.getInstance().loadBitmap(ad.appIconUrl, false);
			ad.adBitmap = ImageLoader.getInstance().loadBitmap(ad.pictureUrlSquare, false);
		}
		// The offline ad is shown only under the same loaded-picture rule as a fetched ad.
		if (ad != null && ad.adBitmap != null) {
			owner.popup.ads.set(index, ad);
			owner.popup.setDisplayDuration(ad.effectiveAdDuration.intValue() * 1000);
			owner.popup.onAdDisplayed(index);
		} else {
			owner.popup.setDisplayDuration(15000);
		}
		owner.popup.restartTimer();
	}
}
