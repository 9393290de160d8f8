/*
 * Keeps ad details in memory only, under the instance monitor: a map of downloaded ads keyed by
 * package name, and a single slot for the offline ad. Nothing here survives the process.
 */
package com.selmetia.sdk.other;

import java.util.HashMap;
import java.util.Map;

import com.selmetia.sdk.ad.custom.AdCocoaDetail;

/**
 * In memory: the ads whose apk the SDK downloaded (by package name) and the ad kept for offline
 * display.
 */
public class LocalAdStore {

	private static LocalAdStore instance;

	/**
	 * Keyed by appPackageName, so saving a second ad with the same package name replaces the first
	 * one.
	 */
	private final Map<String, AdCocoaDetail> downloaded = new HashMap<String, AdCocoaDetail>();

	/**
	 * There is one slot only; each saveOfflineAd overwrites the previous ad, and passing null
	 * clears it.
	 */
	private AdCocoaDetail offlineAd;

	public static synchronized LocalAdStore getInstance() {
		if (instance == null) {
			instance = new LocalAdStore();
		}
		return instance;
	}

	public synchronized AdCocoaDetail findByPackageName(String packageName) {
		return downloaded.get(packageName);
	}

	public synchronized void saveDownloaded(AdCocoaDetail ad) {
		downloaded.put(ad.appPackageName, ad);
	}

	public synchronized void remove(String packageName) {
		downloaded.remove(packageName);
	}

	public synchronized AdCocoaDetail getOfflineAd() {
		return offlineAd;
	}

	public synchronized void saveOfflineAd(AdCocoaDetail ad) {
		offlineAd = ad;
	}
}
