/*
 * Callback a TaskThread uses to report its state codes to whoever owns it.
 */
package com.selmetia.sdk.other;

/**
 * Told when a TaskThread finished a job (10) or exited (11).
 */
public interface ThreadStateListener {

	void onStateChanged(TaskThread thread, int state);
}
