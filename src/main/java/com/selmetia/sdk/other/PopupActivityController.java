/*
 * Contract the popup activity hands its lifecycle to: creation, the back-press check,
 * configuration changes, and release when the popup goes away.
 */
package com.selmetia.sdk.other;

import android.app.Activity;
import android.content.res.Configuration;

/** What SelmetiaPopupActivity's lifecycle calls do. */
public interface PopupActivityController {
	void onCreate(Activity activity);

	boolean isBackPressAllowed();

	void onConfigurationChanged(Configuration newConfig, Activity activity);

	void release(Activity activity);
}
