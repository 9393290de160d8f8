/*
 * Fetches popup ads through AdRequester and keeps those whose main picture loaded in an in-memory
 * cache, which the display side drains with nextCachedAd. Pictures load and fetch reports are sent
 * in parseResult on the worker thread. Then onResult, posted to the main thread, replaces the
 * cache and tells the listener. The cache is guarded by this instance's monitor, and AdTaskTracker
 * marks displayed tasks so that they are skipped.
 */
package com.selmetia.sdk.other;

import android.content.Context;

import com.selmetia.sdk.OnAdClickListener;
import com.selmetia.sdk.SelmetiaPopupAdListener;
import com.selmetia.sdk.ad.custom.AdCocoaDetail;
import com.selmetia.sdk.ad.custom.other.AdBillingReporter;
import com.selmetia.sdk.ad.custom.other.AdEvent;
import com.selmetia.sdk.ad.custom.other.ErrorCode;
import com.selmetia.sdk.ad.custom.other.EventType;

import java.util.ArrayList;
import java.util.List;

/** The prepared popup ads, whose pictures are loaded, and the ad click listener. */
public class AdManager {
	private static AdManager instance;
	private final ArrayList<AdCocoaDetail> cache = new ArrayList<AdCocoaDetail>();
	private OnAdClickListener adClickListener;

	public static synchronized AdManager getInstance() {
		if (instance == null) {
			instance = new AdManager();
		}
		return instance;
	}

	/** Fetches the popup ads and loads their pictures; the ads that have them replace the cache. */
	void prepare(final Context context, final SelmetiaPopupAdListener listener) {
		AdRequester.getInstance().requestAds(context, new RequestCallback<AdListResponse>() {
			@Override
			public Object parseResult(AdListResponse response, AdRequest request) {
				// Runs on the worker thread inside AdRequester.doInBackground, which is why the
				// bitmap loads here may block.
				ArrayList<AdCocoaDetail> ready = new ArrayList<AdCocoaDetail>();
				for (AdCocoaDetail ad : response.ads) {
					report(context, EventType.AD_FETCHED, ad);
					// Records the task as not displayed, unless an earlier mark as displayed
					// exists.
					AdTaskTracker.getInstance().updateTask(ad.taskId, false);
					ad.iconBitmap = ImageLoader.getInstance().loadBitmap(ad.appIconUrl, true);
					ad.adBitmap = ImageLoader.getInstance().loadBitmap(ad.pictureUrlSquare, true);
					// Only the square picture decides whether an ad is ready, so an ad whose icon
					// failed to load still qualifies.
					if (ad.adBitmap != null) {
						report(context, EventType.AD_RES_DOWNLOADED, ad);
						ready.add(ad);
					}
				}
				return ready;
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onResult(AdListResponse response, AdRequest request, Object parsed) {
				// Replaced under the same lock that nextCachedAd and clear take.
				synchronized (AdManager.this) {
					cache.clear();
					cache.addAll((List<AdCocoaDetail>) parsed);
				}
				// An empty ready list, for example when every picture failed to load, is reported
				// as NET_IO_ERROR.
				if (hasCachedAd()) {
					listener.onSucceed();
				} else {
					listener.onError(ErrorCode.NET_IO_ERROR.code, ErrorCode.NET_IO_ERROR.message);
				}
			}

			@Override
			public void onResponseError(AdListResponse response, AdRequest request, ResponseError error) {
				// Server-side failures pass on the code and message carried by ResponseError.
				listener.onError(error.resultCode, error.message);
			}

			@Override
			public void onNetError(Exception e) {
				ErrorCode code = ErrorCode.of(e);
				listener.onError(code.code, code.message);
			}
		});
	}

	private static void report(Context context, EventType type, AdCocoaDetail ad) {
		AdBillingReporter.reportEvent(context, new AdEvent(type.value, ad.adToken), ad.adBillingMode);
	}

	/** Takes the next prepared ad, dropping those whose task has been displayed; null if none. */
	public synchronized AdCocoaDetail nextCachedAd(Context context) {
		// Loops so that several displayed ads in a row are all dropped: a cache of [A shown, B]
		// returns B and leaves the cache empty.
		while (!cache.isEmpty()) {
			AdCocoaDetail ad = cache.remove(0);
			if (!AdTaskTracker.getInstance().isDisplayed(ad.taskId)) {
				return ad;
			}
		}
		return null;
	}

	synchronized boolean hasCachedAd() {
		return !cache.isEmpty();
	}

	public OnAdClickListener getAdClickListener() {
		return adClickListener;
	}

	public void setAdClickListener(OnAdClickListener listener) {
		adClickListener = listener;
	}

	/** Drops the prepared ads, the session's task records and the click listener. */
	synchronized void clear() {
		cache.clear();
		AdTaskTracker.getInstance().clear();
		adClickListener = null;
	}
}
