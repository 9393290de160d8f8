/*
 * Declares the operations that AdCocoaAPI forwards its static calls to: setup, lifecycle, paged ad
 * loading, point queries, spending points and click handling.
 */
package com.selmetia.sdk.ad.custom.other;

import android.content.Context;

import com.selmetia.sdk.ad.custom.AdCocoaCallback;
import com.selmetia.sdk.ad.custom.AdCocoaDetail;
import com.selmetia.sdk.ad.custom.AdCocoaPoint;

import java.util.List;

/**
 * What AdCocoaAPI's static entry points delegate to.
 */
public interface AdCocoaApi {
    void init(Context cxt);

    /**
     * AdCocoaAPI calls this from onResume, when the app comes back to the foreground.
     */
    void start(Context cxt);

    void stop(Context cxt);

    void loadAds(Context cxt, int pageIndex, int pageSize, AdCocoaCallback<List<AdCocoaDetail>> callback);

    void loadPoint(Context cxt, AdCocoaCallback<AdCocoaPoint> callback);

    /**
     * AdCocoaAPI.usePoint reaches this, passing the spent amount and the remark unchanged.
     */
    void loadPointByCode(Context cxt, int amount, String remark, AdCocoaCallback<AdCocoaPoint> callback);

    void handleClick(Context cxt, AdCocoaDetail ad);
}
