/*
 * Holds one list of TaskThreads for every scheduler and assigns workers to them. startThread
 * reuses an idle thread, starts a new one while fewer than eight exist, and otherwise queues a
 * TaskRequest. Each thread reports back through a ThreadCallback. After a job, onStateChanged
 * hands the thread the oldest queued request or marks it idle; on exit it drops the thread from
 * the list. The manager's monitor guards both the list and the queue.
 */
package com.selmetia.sdk.other;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The pool of TaskThreads shared by all TaskSchedulers: idle threads are reused, at most
 * MAX_THREADS exist, and requests beyond that wait in a queue for the next finished thread.
 */
public class ThreadManager {

	/**
	 * With eight threads busy, a ninth request waits in queue and startThread returns null.
	 */
	private static final int MAX_THREADS = 8;
	/** idle threads kept; a thread finding this many idle ones exits */
	private static final int MAX_IDLE = 2;
	private static ThreadManager instance;

	private final ThreadCallback callback = new ThreadCallback(this);
	private final List<TaskThread> threads = new ArrayList<TaskThread>();
	private final LinkedList<TaskRequest> queue = new LinkedList<TaskRequest>();

	public static synchronized ThreadManager getInstance() {
		if (instance == null)
			instance = new ThreadManager();
		return instance;
	}

	/**
	 * Runs the worker on an idle or a new thread; returns null when the pool is full and the
	 * request was queued.
	 */
	public synchronized TaskThread startThread(String key, TaskWorker worker, TaskListener listener,
			Object... args) {
		for (TaskThread thread : threads) {
			// state 0 is set inside the thread's monitor right before wait(), so a thread with
			// state 0 and no worker is waiting (or about to wait) and gets the notify.
			synchronized (thread) {
				if (thread.currentState() == 0 && thread.getWorker() == null) {
					thread.setName(key);
					thread.assign(worker, args);
					return thread;
				}
			}
		}
		if (threads.size() < MAX_THREADS) {
			TaskThread thread = new TaskThread(callback);
			thread.setName(key);
			// assigned before start, so the new thread never waits for its first job
			thread.assign(worker, args);
			threads.add(thread);
			thread.start();
			return thread;
		}
		TaskRequest request = new TaskRequest(this);
		request.name = key;
		request.task = worker;
		request.args = args;
		request.listener = listener;
		queue.add(request);
		return null;
	}

	public synchronized TaskThread findRunning(String name) {
		for (TaskThread thread : threads) {
			// Only threads holding a worker count; an idle thread keeps its last name but never
			// matches.
			if (thread.getWorker() != null && thread.getName().equals(name))
				return thread;
		}
		return null;
	}

	/** Runs on the thread itself after its job (10), or as it exits (11). */
	private void onStateChanged(TaskThread thread, int state) {
		TaskRequest next;
		synchronized (this) {
			if (state == 11) {
				threads.remove(thread);
				return;
			}
			// First in, first out: the oldest queued request gets the thread that was just freed.
			next = queue.poll();
			if (next == null) {
				// Clearing the worker is what lets the next startThread pick this thread as idle.
				thread.assign(null);
				int idle = 0;
				for (TaskThread t : threads) {
					if (t.currentState() == 0 && t.getWorker() == null)
						idle++;
				}
				if (idle >= MAX_IDLE)
					thread.wakeUp();
				return;
			}
			thread.setName(next.name);
			// Assigned under this monitor, so no concurrent startThread can pick the same thread.
			thread.assign(next.task, next.args);
		}
		// outside this monitor: enqueue locks the scheduler, which holds its own monitor when
		// it calls startThread
		next.listener.enqueue(thread);
	}

	static void notifyThreadState(ThreadManager manager, TaskThread thread, int state) {
		manager.onStateChanged(thread, state);
	}
}
