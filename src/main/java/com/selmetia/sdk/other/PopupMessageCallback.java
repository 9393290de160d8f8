/*
 * Handles the popup Handler's delayed message that adds the close button to the pager. Nothing is
 * added if the popup was detached before the message arrived.
 */
package com.selmetia.sdk.other;

import android.os.Handler;
import android.os.Message;

class PopupMessageCallback implements Handler.Callback {

	static final int MSG_SHOW_CLOSE_BTN = 101;
	final PopupAdView popup;

	PopupMessageCallback(PopupAdView popup) {
		this.popup = popup;
	}

	public boolean handleMessage(Message message) {
		if (message.what == PopupMessageCallback.MSG_SHOW_CLOSE_BTN) {
			if (!popup.detached) {
				popup.closeButton = popup.createCloseButton();
				popup.pagerLayout.addView(popup.closeButton);
			}
			// Returning true marks the message handled. Other message codes are left to the
			// Handler.
			return true;
		}
		return false;
	}
}
