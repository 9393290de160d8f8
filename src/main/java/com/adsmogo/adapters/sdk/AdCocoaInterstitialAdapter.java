/*
 * Connects the mediation framework's interstitial slot to the popup ad SDK. handle() resolves the
 * config interface, activity and config center, stopping quietly if any is missing. It then sets
 * up the SDK's static state (platform id, init, back-key closing, close and click listeners) and
 * calls prepare, whose outcome goes to sendInterstitialRequestResult. showInterstitialAd and
 * finish reuse the activity and config interface that handle() stored in fields, so handle() must
 * run before them.
 */
package com.adsmogo.adapters.sdk;

import android.app.Activity;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.L;
import com.selmetia.sdk.SelmetiaPopupAd;
import com.selmetia.sdk.SelmetiaPopupAdListener;
import com.selmetia.sdk.OnAdClickListener;

import java.lang.ref.WeakReference;

public class AdCocoaInterstitialAdapter extends AdsMogoAdapter {

	/**
	 * Strong copy taken from the weak activity reference in handle(); show and finish use it
	 * later, so it stays null until handle() reaches that point.
	 */
	private Activity activity;//上下文
	private AdsMogoConfigCenter configCenter;
	private AdsMogoConfigInterface adsMogoConfigInterface;
	
	public AdCocoaInterstitialAdapter(AdsMogoConfigInterface adsMogoConfigInterface,
			Ration ration) {
		super(adsMogoConfigInterface, ration);
	}


	public void handle() {
		// The base class holds the config interface weakly; if it has been collected, no request
		// is made and no result is reported.
		adsMogoConfigInterface = (AdsMogoConfigInterface) adsMogoConfigInterfaceReference
				.get();
		if (adsMogoConfigInterface == null) {
			return;
		}
		WeakReference<Activity> actRef = adsMogoConfigInterface
				.getActivityReference();
		if (actRef == null) {
			return;
		}
		activity = actRef.get();
		if (activity == null) {
			return;
		}
		configCenter = adsMogoConfigInterface.getAdsMogoConfigCenter();
		if(configCenter == null){
			return;
		}
		try {
			// Only ad type 128 is handled; any other type is logged and reported as a failed
			// request.
			final int type = configCenter.getAdType();
			if (type == 128) { // 插屏
				startFullTimer();
				SelmetiaPopupAd.setPlatformId(getRation().key);//设置APP标志符
				SelmetiaPopupAd.init(activity);//初始化插屏接口
				// Lets the hardware back key close the popup.
				SelmetiaPopupAd.setCloseableOnBackPressd(true);
				// Both listeners are set through SDK statics, so they are shared by every user of
				// the SDK; a successful close reports the interstitial as closed, while a close
				// error is only logged.
				SelmetiaPopupAd.setOnCloseListener(new SelmetiaPopupAdListener(){

					@Override
					public void onSucceed() {
						sendInterstitialCloseed(false);
						L.d("AdsMOGO SDK", "AdCocoa 广告关闭成功onSucceed");
					}

					@Override
					public void onError(int errorCode, String message) {
						L.d("AdsMOGO SDK", "AdCocoa 广告关闭失败onError");
					}
				});
				SelmetiaPopupAd.setOnAdClickListener(new OnAdClickListener(){

					@Override
					public void onClick() {
						L.d("AdsMOGO SDK", "AdCocoa 点击广告onClick");
						sendInterstitialClickCount();
					}
				});
				// The prepare callback decides the request result: success reports true, any error
				// reports false.
				SelmetiaPopupAd.prepare(activity, new SelmetiaPopupAdListener(){
					
					@Override
					public void onSucceed() {
						 sendInterstitialRequestResult(true);
						 L.d("AdsMOGO SDK", "AdCocoa 请求广告onSucceed");
					}
					
					@Override
					public void onError(int code, String message) {
						 sendInterstitialRequestResult(false);
						 L.d("AdsMOGO SDK", "AdCocoa 请求广告onError");
					}
				});// 请求插屏广告
			} else {
				L.e("AdsMOGO SDK", "nonsupport type");
				sendInterstitialRequestResult(false);
				return;
			}
		} catch (Exception e) {
			sendInterstitialRequestResult(false);
		}
	}

	/**
	 * Drops the core listener before destroying the SDK state with the activity cached by
	 * handle(); if handle() never set it, null is passed.
	 */
	public void finish() {
		this.adsMogoCoreListener = null;
		SelmetiaPopupAd.destroy(activity);
		L.d("AdsMOGO SDK", "AdCocoa Finished");
	}

	public Ration click() {
		return getRation();
	}
	
	/**
	 * A timeout is reported the same way as a failed request.
	 */
	public void requestTimeOut() {
		L.e("AdsMOGO SDK", "AdCocoa time out");
		sendInterstitialRequestResult(false);
	}

	@Override
	public void showInterstitialAd() {
		// Relies on handle() having stored adsMogoConfigInterface; a missing activity reference or
		// a finishing activity skips the show without reporting anything.
		WeakReference<Activity> actRef = adsMogoConfigInterface
				.getActivityReference();
		if (actRef == null) {
			return;
		}
		if(activity == null){
			return;
		}
		if(activity.isFinishing()){
			return;
		}
		startFullTimer();
		super.showInterstitialAd();
		SelmetiaPopupAd.open(activity, new SelmetiaPopupAdListener(){
			
			@Override
			public void onSucceed() {
				sendInterstitialShowSucceed();
				L.d("AdsMOGO SDK", "AdCocoa 展示广告成功 onSucceed");
			}
			
			// A failed show is only logged and never reported to the framework.
			@Override
			public void onError(int code, String message) {
				L.d("AdsMOGO SDK", "AdCocoa 展示广告失败 onError");
			}
		});
	}
}
