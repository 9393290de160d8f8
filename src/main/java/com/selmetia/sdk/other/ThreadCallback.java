/*
 * Forwards every thread state change to ThreadManager.notifyThreadState, along with the manager
 * given at construction.
 */
package com.selmetia.sdk.other;

class ThreadCallback implements ThreadStateListener {

	final ThreadManager manager;

	ThreadCallback(ThreadManager manager) {
		this.manager = manager;
	}

	@Override
	public void onStateChanged(TaskThread thread, int threadState) {
		ThreadManager.notifyThreadState(manager, thread, threadState);
	}
}
