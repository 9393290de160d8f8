package com.selmetia.sdk.ad.custom.other;

/**
 * Bundles a task with its name, arguments and target queue, along with the owning TaskExecutor2.
 */
public class TaskRequest {
	public TaskQueue queue;
	public String name;
	public Task task;
	public Object[] args;
	final TaskExecutor2 manager;

	public TaskRequest(TaskExecutor2 manager) {
		this.manager = manager;
	}
}
