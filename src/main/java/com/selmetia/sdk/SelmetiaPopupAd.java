package com.selmetia.sdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.selmetia.sdk.ad.custom.other.CustomAdManager;
import com.selmetia.sdk.other.LogUtil;
import com.selmetia.sdk.other.PopupAdController;
import com.selmetia.sdk.other.PopupAdControllerImpl;
import com.selmetia.sdk.other.PopupAdView;
import com.selmetia.sdk.other.SdkSettings;

public class SelmetiaPopupAd {
	
	/**
	 * A single controller, created once in the static initializer, backs every static call, so all
	 * callers in the process share its state and listeners.
	 */
	private static PopupAdController implementation;
	
	static {
		implementation = new PopupAdControllerImpl();
	}

	/**
	 * Set the application identifier
	 * 
	 * @param platformId
	 */
	public static void setPlatformId(String platformId) {
		CustomAdManager.getInstance().setPlatformId(platformId);
	}
	
	/**
     * @param isLogAllowed shoud write logcat 
     */
	public static void setLogAllowed(boolean isLogAllowed) {
		LogUtil.setLogEnabled(isLogAllowed);
	}
	
	/**
	 * Request a screen ad insertion. 
	 * 
	 * @param context
	 * @param listener The callback is invoked when the ad data request is returned to the callback. 
	 */
	public static void prepare(Context context, SelmetiaPopupAdListener listener) {
		// Results arrive through the listener, not through a return value.
		implementation.prepare(context,listener);
	}
	
	/**
	 * Open the interstitial advertisement.
	 * 
	 * @param context
	 * @param listener callback succeed when the ad is displayed, otherwise callback error
	 */
	public static void open(final Context context, final SelmetiaPopupAdListener listener) {
		implementation.open(context,listener);
	}
	
	/**
	 * Turn off the interstitial advertisement
	 * @param context
	 */
	public static void close(final Context context) {
		implementation.close(context);
	}
	
	/**
	 * Hardware back key closed setup 
	 * 
	 * @param isCloseableOnBackPressd
	 */
	public static void setCloseableOnBackPressd(boolean isCloseableOnBackPressd) {
		implementation.setCloseableOnBackPressed(isCloseableOnBackPressd);
	}
	
	/**
     * Set the callback invoked when the ad is closed
     *  
     * @param listener
     */
	public static void setOnCloseListener(SelmetiaPopupAdListener listener) {
		implementation.setOnCloseListener(listener);
	}
	
    /**
     * 插屏广告的点击事件监听
     * @param onAdClickedListener
     */
	public static void setOnAdClickListener(OnAdClickListener onAdClickedListener) {
		implementation.setOnAdClickListener(onAdClickedListener);
	}
	
	/**
	 * <br>Initialization interface ad 
	 * 
	 * @param context
	 */
	public static void init(Context context) {
		implementation.init(context);
	}
	
	/**
	 * <br>Destroy interface ad 
	 * @param context
	 */
	public static void destroy(Context context) {
		implementation.destroy(context);
	}
	
	
	/**
	 * 返回插屏广告视图，未启用时返回null
	 * @param activity
	 * @return
	 */
	public static View getPopupView(Activity activity) {
		PopupAdView adView = null;
		// Returns null unless popupViewFlag is exactly 1; otherwise each call builds a new view.
		if (SdkSettings.getInstance().getPopupSettings().popupViewFlag == 1) {
			adView = new PopupAdView(activity, true);
		}
		return adView;
	}
}
