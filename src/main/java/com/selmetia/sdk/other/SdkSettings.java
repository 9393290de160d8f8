/*
 * Lazily created singleton holding one PopupSettings object that every caller shares and changes
 * directly.
 */
package com.selmetia.sdk.other;

/** Popup settings shared by the SDK; popupViewFlag comes from the server's popup reply. */
public class SdkSettings {
	private static SdkSettings instance;
	private final PopupSettings popupSettings = new PopupSettings();

	public static synchronized SdkSettings getInstance() {
		if (instance == null) {
			instance = new SdkSettings();
		}
		return instance;
	}

	public PopupSettings getPopupSettings() {
		return popupSettings;
	}

	public static class PopupSettings {
		/** 1 enables SelmetiaPopupAd.getPopupView. */
		public volatile int popupViewFlag;
		/**
		 * volatile, so a write from setCloseableOnBackPressed on any thread is seen by the
		 * activity when it reads the flag.
		 */
		public volatile boolean closeableOnBackPressed;
	}
}
