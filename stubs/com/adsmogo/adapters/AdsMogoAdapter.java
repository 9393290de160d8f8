// Stand-in for the AdsMogo mediation SDK (not part of this project): the adapter base class, with
// only the members AdCocoaInterstitialAdapter uses. Every send* call is logged through L and handed
// to the adsMogoCoreListener, which plays the mediation core.
package com.adsmogo.adapters;

import android.os.Handler;
import android.os.Looper;

import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.L;

import java.lang.ref.WeakReference;

public abstract class AdsMogoAdapter {
	/** Time an adapter has for a result after startFullTimer(). */
	public static final long FULL_TIMEOUT_MS = 15000;

	/** What the mediation core hears from an adapter: the send* method's name and its flag. */
	public interface AdsMogoCoreListener {
		void onAdapterEvent(String event, boolean value);
	}

	protected WeakReference<AdsMogoConfigInterface> adsMogoConfigInterfaceReference;
	protected AdsMogoCoreListener adsMogoCoreListener;
	private final Ration ration;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable timeout = new Runnable() {
		public void run() {
			L.e("AdsMOGO SDK", "full timer expired");
			requestTimeOut();
		}
	};

	public AdsMogoAdapter(AdsMogoConfigInterface adsMogoConfigInterface, Ration ration) {
		this.adsMogoConfigInterfaceReference = new WeakReference<AdsMogoConfigInterface>(adsMogoConfigInterface);
		this.ration = ration;
	}

	public void setAdsMogoCoreListener(AdsMogoCoreListener listener) {
		adsMogoCoreListener = listener;
	}

	public Ration getRation() {
		return ration;
	}

	public abstract void handle();

	public abstract void finish();

	public abstract void requestTimeOut();

	public void showInterstitialAd() {
		L.d("AdsMOGO SDK", "showInterstitialAd");
	}

	/** Calls requestTimeOut() unless a request or show result comes within FULL_TIMEOUT_MS. */
	protected void startFullTimer() {
		handler.removeCallbacks(timeout);
		handler.postDelayed(timeout, FULL_TIMEOUT_MS);
	}

	protected void sendInterstitialRequestResult(boolean success) {
		handler.removeCallbacks(timeout);
		send("sendInterstitialRequestResult", success);
	}

	protected void sendInterstitialShowSucceed() {
		handler.removeCallbacks(timeout);
		send("sendInterstitialShowSucceed", true);
	}

	protected void sendInterstitialClickCount() {
		send("sendInterstitialClickCount", true);
	}

	protected void sendInterstitialCloseed(boolean value) {
		send("sendInterstitialCloseed", value);
	}

	private void send(String event, boolean value) {
		L.d("AdsMOGO SDK", event + "(" + value + ")");
		AdsMogoCoreListener listener = adsMogoCoreListener;
		if (listener != null) {
			listener.onAdapterEvent(event, value);
		}
	}
}
