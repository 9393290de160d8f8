/*
 * Takes the result of an ad list request and delivers it to an AdCocoaCallback. AdRequestTask
 * calls preprocessResponse on the worker thread before the result is posted, so each ad's bitmaps
 * are loaded and its state is set there. onResponse then reports AD_FETCHED for each ad and hands
 * the list on. onFailure and onException turn server errors and exceptions into error codes. With
 * a null callback nothing is reported or delivered.
 */
package com.selmetia.sdk.ad.custom.other;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.selmetia.sdk.ad.custom.AdCocoaCallback;
import com.selmetia.sdk.ad.custom.AdCocoaDetail;
import com.selmetia.sdk.ad.custom.AdCocoaState;
import com.selmetia.sdk.other.ImageLoader;
import com.selmetia.sdk.other.LocalAdStore;
import com.selmetia.sdk.other.NetworkException;

import java.io.IOException;
import java.util.List;

class AdListResponseHandler extends ApiCallback<AdListRequest> {

    public AdCocoaCallback<List<AdCocoaDetail>>     callback;
    private Context                                 context;

    AdListResponseHandler(Context context, AdCocoaCallback<List<AdCocoaDetail>> callback) {
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void onResponse(AdListRequest response, ApiResponse result, Object additional) {
        if (null != callback) {
            // AD_FETCHED goes out once per ad, before onSucceed. A null response is delivered as
            // null, and an empty list reports nothing but is still delivered.
            if (null != response && null != response.adList && !response.adList.isEmpty()) {
                for (AdCocoaDetail ad : response.adList) {
                    AdEvent e = new AdEvent(EventType.AD_FETCHED.value, ad.adToken);
                    AdBillingReporter.reportEvent(context, e, ad.adBillingMode);
                }
            }

            callback.onSucceed(null == response ? null : response.adList);
        }
    }

    @Override
    public Object preprocessResponse(AdListRequest response, ApiResponse result) {
        if (null != response && null != response.adList) {
            if (null != response.adList && !response.adList.isEmpty()) {
                for (AdCocoaDetail ad : response.adList) {

                    // The bitmaps are loaded here, on the worker thread. AD_RES_DOWNLOADED is
                    // reported only when the picture bitmap came back non-null.
                    ad.iconBitmap = ImageLoader.getInstance().loadBitmap(ad.appIconUrl, true);

                    ad.adBitmap = ImageLoader.getInstance().loadBitmap(ad.pictureUrl, true);

                    if (null != ad.adBitmap) {
                        AdEvent e = new AdEvent(EventType.AD_RES_DOWNLOADED.value, ad.adToken);
                        AdBillingReporter.reportEvent(context, e, ad.adBillingMode);
                    }

                    boolean installed = LocalAdStore.getInstance().findByPackageName(ad.appPackageName) != null;
                    Intent launch = AppLaunchChecker.getInstance().getLaunchIntent(context, ad.appPackageName);
                    boolean openable = (null != launch);

                    // An ad found in LocalAdStore gets INSTALL even if a launch intent exists.
                    // Otherwise a launch intent gives OPEN, and neither gives DOWNLOAD.
                    ad.state = installed ? AdCocoaState.INSTALL.state : (openable ? AdCocoaState.OPEN.state
                            : AdCocoaState.DOWNLOAD.state);

                }
            }
        }
        // This always returns null, so the additional argument of onResponse is always null for
        // this handler.
        return null;
    }

    @Override
    public void onFailure(AdListRequest req, ApiResponse resp, ServerStatus status) {
        if (null != callback) {
            callback.onError(status.code, status.message);
        }
    }

    @Override
    public void onException(Exception e) {
        if (null != callback) {
            // The checks run in order and the first match wins. An IOException that is not a
            // network or parse exception becomes NET_IO_ERROR, and anything else becomes UNKOWN.
            if (e instanceof NetworkErrorException || e instanceof NetworkException) {
                callback.onError(ErrorCode.NETWORK_DISCONNECTED.code,
                                 ErrorCode.NETWORK_DISCONNECTED.message);
            }
            else if (e instanceof ParseException) {
                callback.onError(ErrorCode.PARSE_DATA_ERROR.code,
                                 ErrorCode.PARSE_DATA_ERROR.message);
            }
            else if (e instanceof IOException) {
                callback.onError(ErrorCode.NET_IO_ERROR.code,
                                 ErrorCode.NET_IO_ERROR.message);
            }
            else {
                Log.w("Error: ", "[exception]-" + ErrorCode.UNKOWN.message);
                callback.onError(ErrorCode.UNKOWN.code,
                                 ErrorCode.UNKOWN.message);
            }
        }
    }

}
