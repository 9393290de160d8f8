/*
 * Subclasses supply doInBackground and the on* hooks. runTask and runTaskDefault go through
 * startTask, which asks WorkerManager for a worker and records it in workers, or, once workers
 * reaches maxThreads, parks a CallbackTask in pendingRequests. dispatchNext later takes the oldest
 * parked request and starts it again or reposts its RetryTask. scheduleTask posts a RetryTask on
 * the handler and records it in delayedTasks until removeDelayedTask cancels it. waitingKey guards
 * pendingRequests, postKey guards delayedTasks, and the executor's own monitor guards startTask,
 * containsTask and dispatchNext.
 */
package com.selmetia.sdk.ad.custom.other;

import android.os.Handler;
import android.os.Message;

import com.selmetia.sdk.other.LogUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Runs named tasks on workers obtained from WorkerManager, tracks at most maxThreads of them, and
 * queues the rest.
 */
public abstract class TaskExecutor implements TaskQueue {
	
	private String waitingKey = "";
	private String postKey = "";
	private int maxThreads;
	Handler handler;
	static final int MSG_RUN = 1;
	static final int MSG_DONE = 2;
	
	// when all worker slots are busy, keep the request and start it once a worker is free
	private boolean queueWhenFull = true;
	
	ConcurrentLinkedQueue<WorkerThread> workers;
	private ConcurrentLinkedQueue<RetryTask> delayedTasks;
	private LinkedList<CallbackTask> pendingRequests;

	public TaskExecutor() {
		// With Integer.MAX_VALUE the size check in startTask practically always passes, so
		// requests are held back only when WorkerManager returns no worker.
		this(Integer.MAX_VALUE);
	}
	
	public TaskExecutor(int maxThreads) {
		this.maxThreads = maxThreads;
		// Concatenation makes new String objects, so each executor gets its own two lock objects.
		waitingKey = hashCode() + "WAITING";
		postKey = hashCode() + "_POST";
		handler = new TaskHandler(this);
		workers = new ConcurrentLinkedQueue<WorkerThread>();
		pendingRequests = new LinkedList<CallbackTask>();
		delayedTasks = new ConcurrentLinkedQueue<RetryTask>();
	}

	public final void postMessage(Object...objects) {
		Message msg = handler.obtainMessage();
		msg.what = MSG_RUN;
		msg.obj = objects;
		msg.sendToTarget();
	}
	
	public String runTaskDefault(String methodName, Object...objects) {
		return runTask(methodName, true, objects);
	}
	
	public void scheduleTask(int delayMillis, String methodName, Object...objects) {
		RetryTask task = new RetryTask(this, methodName, objects);
		task.setDelay(delayMillis);
		handler.postDelayed(task, delayMillis);
		addDelayedTask(task);
	}
	public void onTaskResult(Object result, String tag) {
	}

	public void onTaskProgress(Object... args) {
	};

	public synchronized void onTaskFinished(Object... args) {
	};

	public void onTaskStarted(String methodName, Object... args) {
	};

	public void onTaskRejected(String methodName, Object... args) {
	};
	
	public abstract Object doInBackground(Object...objects);
	
	public void onStart(){
	}
	
	@Override
	public synchronized void addWorker(WorkerThread worker) {
		workers.add(worker);
	}
	
	String runDelayed(String methodName, RetryTask retryTask, Object... params) {
		return startTask(methodName, true, retryTask, params);
	}

	/**
	 * Returns the task name however the call ends, including when it is skipped, queued or
	 * rejected; a null name becomes the CallbackTask's hashCode as text, such as "12345", so the
	 * caller can still look the task up.
	 */
	private synchronized String startTask(String methodName, boolean overrideSameCalls, RetryTask retryTask, Object... params) {
		onStart();
		CallbackTask task = new CallbackTask(this);
		if (methodName == null) {
			methodName = String.valueOf(task.hashCode());
		}
		task.retryTask = retryTask;
		task.overrideSameCalls = overrideSameCalls;
		task.tag = methodName;
		try {
			if (workers.size() < maxThreads) {
				// Without override, a name already held by a worker here or in WorkerManager is
				// skipped without a reject callback.
				if (!overrideSameCalls) {
					if (findWorker(methodName) == null && WorkerManager.getInstance().findWorker(methodName) == null) {
						scheduleWorkerTask(methodName, task, params);
					}
				} else {
					scheduleWorkerTask(methodName, task, params);
				}
			} else {
				// A queued request keeps its params so dispatchNext can replay it, and
				// onTaskRejected is still called, telling the subclass it did not start now.
				if (queueWhenFull) {
					task.params = params;
					synchronized (waitingKey) {
						pendingRequests.add(task);
					}
				}
				onTaskRejected(methodName, params);
			}
		} catch (Exception e) {
			LogUtil.logException(this, e);
		}
		return methodName;
	}

	/**
	 * A null worker from WorkerManager counts as a rejection.
	 */
	private void scheduleWorkerTask(String methodName, CallbackTask task, Object... params) {
		WorkerThread worker = WorkerManager.getInstance().createWorker(methodName, task, this, params);
		if (worker != null) {
			worker.setName(methodName);
			workers.add(worker);
		} else {
			onTaskRejected(methodName, params);
		}
	}
	
	/**
	 * Matches pending requests by tag under waitingKey; a null tag gives false.
	 */
	public boolean hasPendingRequest(String tag) {
		synchronized (waitingKey) {
			if (tag != null) {
				Iterator<CallbackTask> iter = pendingRequests.iterator();
				while (iter.hasNext()) {
					CallbackTask request = iter.next();
					if (request.getTag() != null && request.getTag().equals(tag)) {
						return true;
					}
				}
			}
			return false;
		}
	}

	/**
	 * True if the name is held by a worker of this executor, by any worker WorkerManager can find,
	 * by a recorded RetryTask or by a queued request.
	 */
	public synchronized boolean containsTask(String name) {
		 return 
				 findWorker(name) != null || 
				 WorkerManager.getInstance().findWorker(name) != null || 
				 findDelayedTask(name) != null || 
				 hasPendingRequest(name);
	}

	/**
	 * Only this executor's workers are searched; with no worker of that name the result is dropped
	 * and false is returned.
	 */
	public synchronized boolean deliverResult(String methodName , Object object) {
		WorkerThread worker = findWorker(methodName);
		if (worker != null) {
			worker.setResult(object);
			return true;
		}
		return false;
	}
	

	public String runTask(String methodName, boolean overrideSameCalls, Object... args) {
		return startTask(methodName, overrideSameCalls, null, args);
	}
	
	private WorkerThread findWorker(String name) {
		synchronized (workers) {
			Iterator<WorkerThread> iter = workers.iterator();
			while (iter.hasNext()) {
				WorkerThread worker = iter.next();
				if (worker.getName() != null && worker.getName().equals(name)) {
					return worker;
				}
			}
			return null;
		}
	}
	
	private RetryTask findDelayedTask(String name) {
		synchronized (postKey) {
			Iterator<RetryTask> iter = delayedTasks.iterator();
			while (iter.hasNext()) {
				RetryTask task = iter.next();
				if (task.methodName.equals(name)) {
					return task;
				}
			}
			return null;
		}
	}
	
	private void addDelayedTask(RetryTask task) {
		synchronized (postKey) {
			delayedTasks.add(task);
		}
	}
	
	/**
	 * Cancels the handler callback as well as forgetting the task, so a removed task neither runs
	 * nor shows up in containsTask.
	 */
	void removeDelayedTask(RetryTask task) {
		synchronized (postKey) {
			handler.removeCallbacks(task);
			delayedTasks.remove(task);
		}
	}
	
	private String postDelayedTask(RetryTask task) {
		handler.postDelayed(task, task.delay);
		return task.methodName;
	}
	
	/**
	 * Takes the task that just ended and starts at most one parked request per call, oldest first,
	 * replaying startTask with its original override flag or reposting its RetryTask with that
	 * task's own delay, then calls onTaskStarted for it.
	 */
	synchronized void dispatchNext(CallbackTask task) {
		synchronized (waitingKey) {
			if (pendingRequests.size() > 0 && queueWhenFull) {
				CallbackTask item = pendingRequests.remove(0);
				if (item.retryTask == null) {
					startTask(item.tag, item.overrideSameCalls, item.retryTask, item.params);
				} else {
					postDelayedTask(item.retryTask);
				}
				onTaskStarted(item.tag, item.params);
			}
			if (!queueWhenFull) {
				onTaskFinished(task.getParams());
			}
		}
	}
}
