/*
 * Gives network-facing components a shared request runner, a connectivity receiver and a slot for
 * arguments kept for onResume. execute and executeDelayed queue context, request and callback on
 * the single static AdRequestTask. buildClientInfo assembles the InitRequest that is sent when a
 * client id is requested.
 */
package com.selmetia.sdk.ad.custom.other;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;

abstract class NetworkTaskBase {

    static AdRequestTask<?> taskRunner = new AdRequestTask<Object>();
    private ConnectivityReceiver receiver;
    /**
     * setArgs stores these, and AdDownloadManager puts a Context here for its onResume.
     */
    Object[] args;

    protected void setArgs(Object... args) {
        this.args = args;
    }

    public synchronized void unregisterConnectivityReceiver(Context cxt) {
        try {

            if (null != receiver) {
                // If unregisterReceiver throws, the error is ignored and receiver stays set, so a
                // later call tries again.
                cxt.unregisterReceiver(receiver);
                receiver = null;
            }
        }
        catch (Exception e) {
        }
    }

    protected synchronized void registerConnectivityReceiver(Context cxt) {
        // The receiver object is created once and reused. Each call registers it again, and
        // registration errors are ignored.
        if (null == receiver) {
            receiver = new ConnectivityReceiver(this);
        }

        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

            cxt.registerReceiver(receiver, filter);
        }
        catch (Exception e) {
        }
    }

    protected <T> void execute(Context context, ApiRequest req, ApiCallback<?> callback) {
        if (null != taskRunner) {
            // The order context, request, callback is the order in which
            // AdRequestTask.doInBackground reads its params.
            taskRunner.runTaskDefault(null, context, req, callback);
        }
    }

    protected <T> void executeDelayed(Context context, ApiRequest req, int delay,
                                      ApiCallback<T> callback) {
        if (null != taskRunner) {
            taskRunner.scheduleTask(delay, null, context, req, callback);
        }
    }

    protected void onResume(Object... args) {

    }

    static boolean isNetworkAvailable(Context cxt) {
        ConnectivityManager cm = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network counts as offline.
        NetworkInfo info = null == cm ? null : cm.getActiveNetworkInfo();
        return null != info && info.isConnected();
    }

    static InitRequest buildClientInfo(Context context) {
        InitRequest customInitRequest = new InitRequest();

        customInitRequest.publicKey = CustomAdManager.getInstance().getSdkKey();
        customInitRequest.keys = CustomAdManager.getInstance().getKeyPairs();

        RegisterRequest registerRequest = new RegisterRequest();
        registerRequest.platformId = CustomAdManager.getInstance().getPlatformId();
        registerRequest.packageName = CustomAdManager.getInstance().getPackageName();
        registerRequest.deviceSign = CustomAdManager.getInstance().loadCustomData(context);
        Log.e("custom", "deviceSign:" + registerRequest.deviceSign);
        registerRequest.deviceInfo = DeviceUtil.getDeviceInfo(context);

        try {
            String json = JsonCodec.encode(registerRequest);
            // The body is the register data as JSON, encrypted with CryptoManager's byte-array
            // cipher and Base64 encoded without line breaks. If any step throws, the body stays
            // unset and the request is still returned.
            String base64 = new String(Base64.encode(CryptoManager.getInstance().encrypt(json.getBytes()),
                                                     Base64.NO_WRAP));
            customInitRequest.setBody(base64);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return customInitRequest;
    }
}
