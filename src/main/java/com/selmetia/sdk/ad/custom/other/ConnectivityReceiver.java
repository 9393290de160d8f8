/*
 * On each broadcast, resumes the owner's waiting work with its saved args once the network is
 * available.
 */
package com.selmetia.sdk.ad.custom.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * When the network is back, resumes the owner's work that waits for it (the owner's args).
 */
class ConnectivityReceiver extends BroadcastReceiver {

    private final NetworkTaskBase owner;

    ConnectivityReceiver(NetworkTaskBase owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A non-null args marks waiting work; it is cleared after onResume so later broadcasts do
        // not resume the same work again.
        if (owner.args != null && NetworkTaskBase.isNetworkAvailable(context)) {
            owner.onResume(owner.args);
            owner.args = null;
        }
    }
}
