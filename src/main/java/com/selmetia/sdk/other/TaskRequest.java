/*
 * Bundles a worker, its arguments, a listener and a name with the owning ThreadManager.
 */
package com.selmetia.sdk.other;

public class TaskRequest {
	
	public TaskWorker task;
	public Object[] args;
	public TaskListener listener;
	public String name;
	final ThreadManager manager;
	
	public TaskRequest(ThreadManager manager) {
		this.manager = manager;
	}

}
