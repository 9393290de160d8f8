/*
 * Adapter a TaskScheduler hands to ThreadManager. On the pool thread it stores the args and runs
 * the scheduler's doInBackground. When the job is done it removes its thread from the scheduler,
 * posts a completion message to the scheduler's handler, and lets the scheduler dispatch its
 * oldest queued job.
 */
package com.selmetia.sdk.other;

import android.os.Message;

/**
 * One run of a TaskScheduler's doInBackground; its result goes to the scheduler's handler.
 */
class TaskJob implements TaskWorker {

	ScheduledTask scheduledTask;
	/**
	 * Together with key and args, copied in by startTask so that dispatchNext can restart a queued
	 * job with the same key, replace flag and args.
	 */
	boolean replace;
	String key;
	Object[] args;
	/**
	 * volatile because cancel and onDone can run on different threads.
	 */
	private volatile boolean cancelled;
	final TaskScheduler owner;

	TaskJob(TaskScheduler owner) {
		this.owner = owner;
	}

	public String getName() {
		return key;
	}

	public ScheduledTask getScheduledTask() {
		return scheduledTask;
	}

	@Override
	public Object doWork(Object... args) {
		this.args = args;
		return owner.doInBackground(args);
	}

	@Override
	public void onDone(Object result, TaskThread thread) {
		// The scheduler's monitor: startTask adds the thread while holding it, so a fast job
		// cannot be removed before it was added.
		synchronized (owner) {
			owner.threads.remove(thread);
		}
		RequestCallback<?> callback = null;
		if (args != null)
			for (Object arg : args) {
				if (arg instanceof RequestCallback) {
					callback = (RequestCallback<?>) arg;
					break;
				}
			}
		Message msg = owner.handler.obtainMessage();
		msg.what = TaskScheduler.MSG_COMPLETE;
		// success is false once cancel has run, even if doInBackground returned a result.
		msg.obj = new TaskResult(result, key, !cancelled, callback);
		msg.sendToTarget();

		TaskScheduler.dispatchNext(owner, this);
	}

	@Override
	public void cancel(String name) {
		cancelled = true;
		owner.onCancel(name);
	}
}
