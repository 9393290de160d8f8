/*
 * Receives the zero-based index of the new current page when a swipe changes it.
 */
package com.selmetia.sdk.ui;

/** Told the page a ScrollLayout has moved to. */
public interface OnViewChangeListener {
	void onViewChange(int index);
}
