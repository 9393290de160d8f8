/*
 * Reusable worker thread driven by a state value. run() loops until the state is 2: with no worker
 * it marks itself idle and waits on its own monitor. With a worker it runs doWork, then onDone,
 * and reports state 10 to the callback. assign() installs a worker and wakes the thread. wakeUp()
 * sets state 2 and notifies, so the loop ends and reports 11.
 */
package com.selmetia.sdk.other;

public class TaskThread extends Thread {

	/** 0: idle, 1: running, 2: dead */
	private int state;
	/**
	 * Set after every task, whether it succeeded or failed.
	 */
	private long lastFinishTime;
	
	private TaskWorker worker;
	private Object[] args;
	private ThreadStateListener callback;
	private Object result;

	protected TaskThread(ThreadStateListener callback) {
		this.callback = callback;
	}

	public void run() {
		while (state != 2) {
			if (worker == null) {
				synchronized (this) {
					// checked again here: assign or wakeUp may have run since the check above
					if (worker != null || state == 2) {
						continue;
					}
					state = 0;
					try {
						// Woken by notify from assign or wakeUp; an interrupt is printed and the
						// loop checks again.
						wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} else {
				Object result = null;
				try {
					result = worker.doWork(args);
				} catch (Exception e) {
					LogUtil.logError(this, "Thread error:" + e.getClass() + "=" + e.getMessage());
				} finally {
					// Runs even after an exception, with a null result, so the listener always
					// hears that the task ended.
					worker.onDone(result, this);
					lastFinishTime = System.currentTimeMillis();
					// 10: task finished
					callback.onStateChanged(this, 10);
				}
			}
		}
		// 11: thread disposed
		callback.onStateChanged(this, 11);
	}

	/**
	 * cancel task.
	 */
	public void cancel() {
		if (worker != null) {
			worker.cancel(this.getName());
		}
	}

	public synchronized void wakeUp() {
		// Despite the name, this ends the run loop after the current step.
		state = 2;
		synchronized (this) {
			this.notify();
		}
	}
	/**
	 * set result
	 * @param result
	 */
	public void setResult(Object result) {
		this.result = result;
	}
	
	protected int currentState() {
		return state;
	}

	protected long getLastFinishTime() {
		return lastFinishTime;
	}

	public TaskWorker getWorker() {
		return worker;
	}

	protected void clearArgs() {
		this.args = null;
	}

	/**
	 * A null worker clears the slot without changing the state or waking the thread.
	 */
	protected synchronized void assign(TaskWorker worker, Object... args) {
		this.worker = worker;
		this.args = args;
		if (worker != null) {
			state = 1;
			synchronized (this) {
				this.notify();
			}
		}
	}
}
