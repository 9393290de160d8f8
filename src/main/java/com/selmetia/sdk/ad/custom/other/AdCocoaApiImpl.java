/*
 * Turns the offer-wall API calls into ApiRequests and hands each one, with a reply handler, to
 * execute from NetworkTaskBase. Every request body starts as a map holding the user id from
 * CustomAdManager. The platform id goes into the headers when the request is built, so both must
 * be set before a call. Point replies go through PointHandler, which DefaultCocoaStateHandler
 * reuses for install credits.
 */
package com.selmetia.sdk.ad.custom.other;

import android.content.Context;

import com.selmetia.sdk.ad.custom.AdCocoaCallback;
import com.selmetia.sdk.ad.custom.AdCocoaDetail;
import com.selmetia.sdk.ad.custom.AdCocoaPoint;
import com.selmetia.sdk.other.AdClickHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the offer-wall commands on the shared task runner: 103 ad list, 104 query points, 105 use
 * points. Every body carries the app's uid.
 */
public class AdCocoaApiImpl extends NetworkTaskBase implements AdCocoaApi {

    @Override
    public void init(Context cxt) {
        // Also loads the saved client id, so it should run before the first request.
        CustomAdManager.getInstance().finishInit(cxt);
    }

    @Override
    public void start(Context cxt) {
        // Uses the application context, as stop does, so both calls name the same context
        // whichever activity makes them.
        AdDownloadManager.getInstance().registerConnectivityReceiver(cxt.getApplicationContext());
    }

    @Override
    public void stop(Context cxt) {
        AdDownloadManager.getInstance().unregisterConnectivityReceiver(cxt.getApplicationContext());
        AdBillingReporter.flush();
    }

    @Override
    public void loadAds(Context cxt, int pageIndex, int pageSize, AdCocoaCallback<List<AdCocoaDetail>> callback) {
        Map<String, Object> body = userBody();
        // page_index and page_size are sent as given; no range is checked here.
        body.put("page_index", pageIndex);
        body.put("page_size", pageSize);
        execute(cxt, request(103, body), new AdListResponseHandler(cxt, callback));
    }

    @Override
    public void loadPoint(Context cxt, AdCocoaCallback<AdCocoaPoint> callback) {
        execute(cxt, request(104, userBody()), new PointHandler(callback));
    }

    @Override
    public void loadPointByCode(Context cxt, int amount, String remark, AdCocoaCallback<AdCocoaPoint> callback) {
        Map<String, Object> body = userBody();
        body.put("amount", amount);
        body.put("remark", remark);
        // Command 105 uses amount points with the remark; the reply is a fresh AdCocoaPoint,
        // handled like the query.
        execute(cxt, request(105, body), new PointHandler(callback));
    }

    @Override
    public void handleClick(Context cxt, AdCocoaDetail ad) {
        AdClickHandler.getInstance().handleClick(cxt, ad);
    }

    /**
     * A fresh map per request so each command adds its own fields; uid is null when setUid was
     * never called.
     */
    private static Map<String, Object> userBody() {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("uid", CustomAdManager.getInstance().getUid());
        return body;
    }

    private static ApiRequest request(int command, Object body) {
        // Version byte 0 for every command built here.
        ApiRequest request = new ApiRequest((short) command, (byte) 0);
        request.setBody(body);
        return request;
    }

    /** Hands the server's AdCocoaPoint, or the failure, to the app's callback if there is one. */
    static class PointHandler extends ApiCallback<AdCocoaPoint> {
        private final AdCocoaCallback<AdCocoaPoint> callback;

        PointHandler(AdCocoaCallback<AdCocoaPoint> callback) {
            this.callback = callback;
        }

        @Override
        public void onResponse(AdCocoaPoint point, ApiResponse result, Object additional) {
            // Only the decoded point reaches the app; the envelope and the additional value are
            // ignored, and a null callback drops the reply.
            if (null != callback) {
                callback.onSucceed(point);
            }
        }

        @Override
        public void onFailure(AdCocoaPoint point, ApiResponse result, ServerStatus status) {
            fail(status.code, status.message);
        }

        @Override
        public void onException(Exception e) {
            // Exceptions are mapped to an ErrorCode, so the app sees the same code and message
            // pair as for a server failure.
            ErrorCode code = ErrorCode.of(e);
            fail(code.code, code.message);
        }

        private void fail(int code, String message) {
            if (null != callback) {
                callback.onError(code, message);
            }
        }
    }
}
