/*
 * Keeps an in-memory map from ad task id to a displayed flag, guarded by the instance monitor and
 * emptied by clear.
 */
package com.selmetia.sdk.other;

import java.util.HashMap;

/** Remembers the ad tasks fetched in this session and whether each has been displayed. */
public class AdTaskTracker {
	private static AdTaskTracker instance;
	private final HashMap<String, Boolean> tasks = new HashMap<String, Boolean>();

	public static synchronized AdTaskTracker getInstance() {
		if (instance == null) {
			instance = new AdTaskTracker();
		}
		return instance;
	}

	/** Records a task; once displayed, a later fetch of it does not clear the mark. */
	public synchronized void updateTask(String taskId, boolean displayed) {
		// updateTask(t, true) followed by updateTask(t, false) leaves t displayed, while a task
		// that was never recorded reads as not displayed.
		if (displayed || !tasks.containsKey(taskId)) {
			tasks.put(taskId, Boolean.valueOf(displayed));
		}
	}

	public synchronized boolean isDisplayed(String taskId) {
		return Boolean.TRUE.equals(tasks.get(taskId));
	}

	synchronized void clear() {
		tasks.clear();
	}
}
