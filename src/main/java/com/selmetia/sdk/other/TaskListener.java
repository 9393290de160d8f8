package com.selmetia.sdk.other;

/**
 * Called to register a thread with the executor that owns it.
 */
public interface TaskListener {

	/**
	 * Registers a thread with this listener.
	 * 
	 * @param thread
	 */
	void enqueue(TaskThread thread);
}
