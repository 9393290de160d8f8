/*
 * Process-wide holder that carries listeners from the popup API to the popup activity, which have
 * no direct link to each other. The open listener is one-shot and is cleared when taken. The close
 * listener stays until it is replaced, or set to null by destroy.
 */
package com.selmetia.sdk.other;

import com.selmetia.sdk.SelmetiaPopupAdListener;

/** Holds the listeners of the popup activity: the one open waits on and the close listener. */
public class PopupListenerRegistry {
	private static PopupListenerRegistry instance;
	private SelmetiaPopupAdListener openListener;
	private SelmetiaPopupAdListener closeListener;

	public static synchronized PopupListenerRegistry getInstance() {
		if (instance == null) {
			instance = new PopupListenerRegistry();
		}
		return instance;
	}

	public SelmetiaPopupAdListener getCloseListener() {
		return closeListener;
	}

	/**
	 * The setters are package-private; neither they nor the fields are synchronized.
	 */
	void setCloseListener(SelmetiaPopupAdListener listener) {
		closeListener = listener;
	}

	void setOpenListener(SelmetiaPopupAdListener listener) {
		openListener = listener;
	}

	/** Returns the open listener once; the next popup needs a new open call. */
	SelmetiaPopupAdListener takeOpenListener() {
		SelmetiaPopupAdListener listener = openListener;
		openListener = null;
		return listener;
	}
}
