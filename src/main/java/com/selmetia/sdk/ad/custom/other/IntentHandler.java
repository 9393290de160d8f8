/*
 * Callback through which a receiver passes on a broadcast intent along with its context.
 */
package com.selmetia.sdk.ad.custom.other;

import android.content.Context;
import android.content.Intent;

/**
 * Handles a broadcast that a receiver hands on.
 */
public interface IntentHandler {
    void handleIntent(Context context, Intent intent);
}
