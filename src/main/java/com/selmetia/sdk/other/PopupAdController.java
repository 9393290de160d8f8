/*
 * Contract behind the public popup ad API: initialise, prepare an ad, open and close the popup,
 * configure its back-press and listeners, and destroy its state.
 */
package com.selmetia.sdk.other;

import android.content.Context;

import com.selmetia.sdk.OnAdClickListener;
import com.selmetia.sdk.SelmetiaPopupAdListener;

/** What SelmetiaPopupAd's static calls do. */
public interface PopupAdController {
	void init(Context context);

	void prepare(Context context, SelmetiaPopupAdListener listener);

	void open(Context context, SelmetiaPopupAdListener listener);

	void close(Context context);

	void setCloseableOnBackPressed(boolean closeable);

	void setOnCloseListener(SelmetiaPopupAdListener listener);

	void setOnAdClickListener(OnAdClickListener listener);

	void destroy(Context context);
}
