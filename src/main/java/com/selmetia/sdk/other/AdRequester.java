/*
 * Runs the ads request on a TaskScheduler worker. runTask passes the context, request and callback
 * as args. doInBackground sends command 102 through HttpRequester and packs the outcome into an
 * Object[] tagged RESULT, RESPONSE_ERROR or NET_ERROR. onPostExecute unpacks that array and calls
 * the matching callback method, and the callback's parseResult also runs on the worker before
 * that.
 */
package com.selmetia.sdk.other;

import android.content.Context;

import java.util.ArrayList;

import com.selmetia.sdk.ad.custom.AdCocoaDetail;
import com.selmetia.sdk.ad.custom.other.ApiRequest;
import com.selmetia.sdk.ad.custom.other.ApiResponse;
import com.selmetia.sdk.ad.custom.other.ServerStatus;
import com.selmetia.sdk.ad.custom.other.JsonCodec;

/**
 * Requests the popup ads (command 102) on a worker thread and hands the outcome to the
 * RequestCallback on the main thread: onResult, onResponseError or onNetError.
 */
public class AdRequester extends TaskScheduler {
	/**
	 * These tags go in slot 0 of the packed result. Slots 1 and 2 always hold the callback and the
	 * request, and the slots after them hold the payload.
	 */
	private static final int RESULT = 0, RESPONSE_ERROR = 1, NET_ERROR = 2;
	private static AdRequester instance;

	public static synchronized AdRequester getInstance() {
		if (instance == null) {
			instance = new AdRequester();
		}
		return instance;
	}

	public void requestAds(Context context, RequestCallback<AdListResponse> callback) {
		runTask(null, context, new AdRequest(), callback);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object doInBackground(Object... args) {
		// The argument order matches the runTask call in requestAds.
		Context context = (Context) args[0];
		AdRequest request = (AdRequest) args[1];
		RequestCallback<AdListResponse> callback = (RequestCallback<AdListResponse>) args[2];
		ApiRequest apiRequest = new ApiRequest((short) 102, (byte) 0);
		apiRequest.setBody(request);
		try {
			ApiResponse response = (ApiResponse) HttpRequester.getInstance().send(context,
					apiRequest, ApiResponse.class);
			if (response.status != ServerStatus.SUCCESS) {
				// A failed HTTP exchange has no envelope; its HTTP status is the code then.
				int code = response.status != null ? response.status.code : response.getStatusCode();
				// The reply's data is not decoded on error, so onPostExecute passes null as the
				// response.
				return new Object[] { RESPONSE_ERROR, callback, request,
						new ResponseError(code, response.message) };
			}
			AdListResponse list = JsonCodec.decode(response.getBody(), AdListResponse.class);
			// The flag from each successful reply overwrites the value kept in SdkSettings.
			SdkSettings.getInstance().getPopupSettings().popupViewFlag = list.popupViewFlag;
			// parseResult loads the pictures and may take ads off the list, so the reply's ads are
			// kept aside: the first whose picture loaded is saved for offline display.
			ArrayList<AdCocoaDetail> ads = new ArrayList<AdCocoaDetail>(list.ads);
			Object parsed = callback.parseResult(list, request);
			for (AdCocoaDetail ad : ads) {
				if (ad.adBitmap != null) {
					LocalAdStore.getInstance().saveOfflineAd(ad);
					break;
				}
			}
			return new Object[] { RESULT, callback, request, list, parsed };
		} catch (Exception e) {
			LogUtil.logException(this, e);
			return new Object[] { NET_ERROR, callback, request, e };
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onPostExecute(Object result, String taskName) {
		Object[] r = (Object[]) result;
		RequestCallback<AdListResponse> callback = (RequestCallback<AdListResponse>) r[1];
		AdRequest request = (AdRequest) r[2];
		// Unboxes the tag, and any value other than RESULT or RESPONSE_ERROR is handled as
		// NET_ERROR.
		int kind = (Integer) r[0];
		if (kind == RESULT) {
			callback.onResult((AdListResponse) r[3], request, r[4]);
		} else if (kind == RESPONSE_ERROR) {
			callback.onResponseError(null, request, (ResponseError) r[3]);
		} else {
			callback.onNetError((Exception) r[3]);
		}
	}
}
