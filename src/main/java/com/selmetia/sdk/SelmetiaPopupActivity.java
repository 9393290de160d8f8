/*
 * Hosts the popup ad screen and hands each lifecycle step to a controller created in the
 * constructor. Back presses go through only when the controller allows them. finish() and
 * onDestroy() both call release, so a finished activity releases twice. onDestroy also fires the
 * close listener from the shared registry, before super.onDestroy().
 */
package com.selmetia.sdk;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.selmetia.sdk.other.PopupActivityController;
import com.selmetia.sdk.other.PopupActivityControllerImpl;
import com.selmetia.sdk.other.PopupListenerRegistry;

public class SelmetiaPopupActivity extends Activity {
	private PopupActivityController controller;
	
	public SelmetiaPopupActivity() {
		controller = new PopupActivityControllerImpl();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		controller.onCreate(this);
	}
	
	public void onBackPressed() {
		if (controller != null && controller.isBackPressAllowed()) {
			super.onBackPressed();
		}
	}
	
	
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		controller.onConfigurationChanged(newConfig, this);
	}
	
	
	public void finish() {
		controller.release(this);
		super.finish();
	}
	
	
	protected void onDestroy() {
		controller.release(this);
		// The close listener comes from a process-wide registry, so it fires on any destroy,
		// including one not started by the user.
		SelmetiaPopupAdListener listener = PopupListenerRegistry.getInstance().getCloseListener();
		if(listener != null) {
			listener.onSucceed();
		}
		super.onDestroy();
	}
}
