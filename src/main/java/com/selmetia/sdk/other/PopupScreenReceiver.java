/*
 * Listens for the popup's close broadcast and for screen broadcasts. A close finishes the activity
 * unless closeImmediate is set. Screen off pauses the display timer, and user present resumes it.
 */
package com.selmetia.sdk.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PopupScreenReceiver extends BroadcastReceiver {

	final PopupAdView popup;

	PopupScreenReceiver(PopupAdView popup) {
		this.popup = popup;
	}

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("com.selmetia.popup.action.close") && !popup.closeImmediate) {
			popup.activity.finish();
		} else if (action.equals("android.intent.action.SCREEN_OFF")) {
			this.popup.pauseTimer();
		} else if (action.equals("android.intent.action.USER_PRESENT")) {
			this.popup.resumeTimer();
		}
	}

}
