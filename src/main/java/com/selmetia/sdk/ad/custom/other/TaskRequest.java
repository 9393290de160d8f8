package com.selmetia.sdk.ad.custom.other;

/**
 * Bundles a task with its name, arguments and target queue, along with the owning WorkerManager.
 */
public class TaskRequest {
	public TaskQueue queue;
	public String name;
	public Task task;
	public Object[] args;
	final WorkerManager manager;

	public TaskRequest(WorkerManager manager) {
		this.manager = manager;
	}
}
