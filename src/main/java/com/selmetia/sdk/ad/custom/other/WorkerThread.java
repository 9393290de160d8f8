/*
 * Reusable worker thread: run loops until shutdown, sleeping on its own monitor while it has no
 * task and otherwise running the assigned Task's doInBackground with the stored args. Every run
 * ends with task.onComplete, a new lastActiveTime and an EVENT_COMPLETED report to the listener;
 * leaving the loop reports EVENT_EXITED.
 */
package com.selmetia.sdk.ad.custom.other;

import com.selmetia.sdk.other.LogUtil;

public class WorkerThread extends Thread {
	private Task task;
	public static final int STATE_WAITTING = 0;
	public static final int STATE_RUNNING = 1;
	public static final int STATE_SHUTDOWN = 2;
	// codes reported to the listener
	public static final int EVENT_COMPLETED = 10;
	public static final int EVENT_EXITED = 11;
	private int state;
	private long lastActiveTime;
	private Object result;
	private Object[] args;
	private WorkerEventListener callback;

	protected WorkerThread(WorkerEventListener callback) {
		this.callback = callback;
	}
    
	@Override
	public void run() {
		while (true) {
			if (state == STATE_SHUTDOWN) {
				break;
			} else {
				if (task == null) {
					synchronized (this) {
						// checked again here: either may have run since the check above
						if (task != null || state == STATE_SHUTDOWN) {
							continue;
						}
						try {
							state = STATE_WAITTING;
							this.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} else {
					Object result = null;
					try {
						// An exception is logged and leaves result null; finally still passes it
						// to onComplete and reports completion, so the listener hears of failed
						// runs too.
						result = task.doInBackground(args);
					} catch (Exception e) {
						LogUtil.logError(this, "Thread error:" + e.getClass() + "=" + e.getMessage());
					} finally {
						task.onComplete(result, this);
						lastActiveTime = System.currentTimeMillis();
						callback.onWorkerStateChanged(this, EVENT_COMPLETED);
					}
				}
			}
		}
		callback.onWorkerStateChanged(this, EVENT_EXITED);
	}

	protected int getWorkerState() {
		return state;
	}

	/**
	 * A null task only clears the fields and leaves the thread asleep; a non-null one marks it
	 * running and wakes it.
	 */
	protected synchronized void assignTask(Task task, Object... args) {
		this.task = task;
		this.args = args;
		if (task != null) {
			state = STATE_RUNNING;
			synchronized (this) {
				notify();
			}
		}

	}

	/**
	 * A task already running finishes first; the loop sees STATE_SHUTDOWN on its next pass and
	 * exits.
	 */
	public synchronized void shutdown() {
		state = STATE_SHUTDOWN;
		synchronized (this) {
			notify();
		}
	}

	protected long getLastActiveTime() {
		return lastActiveTime;
	}

	protected void clearArgs() {
		this.args = null;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	public Task getTask() {
		return task;
	}
}
