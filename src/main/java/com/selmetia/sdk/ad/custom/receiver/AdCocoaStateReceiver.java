/*
 * Forwards every received broadcast, with its context, to a DefaultCocoaStateHandler; the receiver
 * adds no logic of its own.
 */
package com.selmetia.sdk.ad.custom.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selmetia.sdk.ad.custom.other.DefaultCocoaStateHandler;
import com.selmetia.sdk.ad.custom.other.IntentHandler;

public class AdCocoaStateReceiver extends BroadcastReceiver {
	private IntentHandler stateHandler = new DefaultCocoaStateHandler();

	@Override
	public void onReceive(Context context, Intent intent) {
		// onReceive runs on the main thread, so the handler must finish quickly.
		stateHandler.handleIntent(context, intent);
	}
}
