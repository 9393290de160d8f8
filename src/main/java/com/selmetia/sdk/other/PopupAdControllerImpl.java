/*
 * Implements the popup API by handing ad work to AdManager and CustomAdManager, listeners to
 * PopupListenerRegistry and settings to SdkSettings. open needs a prepared ad: it parks the
 * listener for the activity and then starts the activity. close reaches the running popup only
 * through a broadcast, so it needs no reference to the activity. destroy clears AdManager and both
 * stored listeners.
 */
package com.selmetia.sdk.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.selmetia.sdk.OnAdClickListener;
import com.selmetia.sdk.SelmetiaPopupActivity;
import com.selmetia.sdk.SelmetiaPopupAdListener;
import com.selmetia.sdk.ad.custom.other.CustomAdManager;
import com.selmetia.sdk.ad.custom.other.ServerStatus;

public class PopupAdControllerImpl implements PopupAdController {
	/**
	 * Action of the close broadcast; whatever receiver finishes the popup must register for
	 * exactly this string.
	 */
	static final String ACTION_CLOSE = "com.selmetia.popup.action.close";

	public void init(Context context) {
		CustomAdManager.getInstance().finishInit(context);
	}

	public void prepare(Context context, SelmetiaPopupAdListener listener) {
		AdManager.getInstance().prepare(context, listener);
	}

	/** Starts the popup activity when an ad is prepared; it tells the listener once shown. */
	public void open(Context context, SelmetiaPopupAdListener listener) {
		// Without a prepared ad the listener gets NO_AD right away and no activity starts;
		// listener is dereferenced here, so it must not be null.
		if (!AdManager.getInstance().hasCachedAd()) {
			listener.onError(ServerStatus.NO_AD.code, ServerStatus.NO_AD.message);
			return;
		}
		// Stored before the activity starts, so the activity's onCreate can take it.
		PopupListenerRegistry.getInstance().setOpenListener(listener);
		Intent intent = new Intent(context, SelmetiaPopupActivity.class);
		// Starting an activity from a context that is not an Activity, such as the Application,
		// requires FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** The popup's PopupScreenReceiver finishes it on this broadcast. */
	public void close(Context context) {
		context.sendBroadcast(new Intent(ACTION_CLOSE));
	}

	public void setCloseableOnBackPressed(boolean closeable) {
		// The activity reads this on every back press, so the change also applies to a popup that
		// is already open.
		SdkSettings.getInstance().getPopupSettings().closeableOnBackPressed = closeable;
	}

	public void setOnCloseListener(SelmetiaPopupAdListener listener) {
		PopupListenerRegistry.getInstance().setCloseListener(listener);
	}

	public void setOnAdClickListener(OnAdClickListener listener) {
		AdManager.getInstance().setAdClickListener(listener);
	}

	public void destroy(Context context) {
		AdManager.getInstance().clear();
		PopupListenerRegistry.getInstance().setCloseListener(null);
		PopupListenerRegistry.getInstance().setOpenListener(null);
	}
}
