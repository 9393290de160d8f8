/*
 * Immutable record used as the message object: the job's return value, its key, whether it
 * finished without being cancelled, and its callback.
 */
package com.selmetia.sdk.other;

/**
 * A finished job as TaskMessageHandler receives it (message 2).
 */
class TaskResult {

	private final Object result;
	private final String taskName;
	private final boolean success;
	/** the first RequestCallback among the task's args, or null */
	final RequestCallback<?> callback;

	TaskResult(Object result, String taskName, boolean success, RequestCallback<?> callback) {
		this.result = result;
		this.taskName = taskName;
		this.success = success;
		this.callback = callback;
	}

	boolean isSuccess() {
		return success;
	}

	Object getResult() {
		return result;
	}

	String getTaskName() {
		return taskName;
	}
}
