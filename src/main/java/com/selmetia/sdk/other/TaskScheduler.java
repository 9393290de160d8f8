/*
 * Base class for background work: subclasses implement doInBackground, and callers start tasks by
 * name with execute, runTask or runTaskDelayed. Each start creates a TaskJob and asks
 * ThreadManager for a thread. Threads held here are counted against maxConcurrent; once the limit
 * is reached, the job waits in pendingJobs until a running job finishes and dispatchNext starts
 * the oldest one. Delayed tasks are ScheduledTask runnables on the handler, tracked in scheduled
 * until they fire or are cancelled. Separate string monitors guard the pending queue, the
 * scheduled list and cancellation, while the instance monitor guards starting and dispatching.
 */
package com.selmetia.sdk.other;

import android.os.Handler;
import android.os.Message;

import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Runs named tasks on threads from ThreadManager, at most maxConcurrent at once; extra requests go
 * to pendingJobs and also trigger onError.
 */
public abstract class TaskScheduler implements TaskListener {
	/**
	 * what codes for the handler: 1 carries the varargs array of sendMessage, 2 carries a
	 * TaskResult from TaskJob.onDone.
	 */
	static final int MSG_POST = 1;
	static final int MSG_COMPLETE = 2;
	Handler handler;
	/** for blocking or waiting */
	private String waitingLock = "";
	/** for handling post */
	private String postLock = "";
	String runningLock = "";
	/**
	 * Threads running this scheduler's jobs; its size is what maxConcurrent limits. startTask and
	 * enqueue add to it, and TaskJob.onDone removes from it.
	 */
	ConcurrentLinkedQueue<TaskThread> threads;
	private LinkedList<TaskJob> pendingJobs;
	private ConcurrentLinkedQueue<ScheduledTask> scheduled;
	/** max threads number*/
	private int maxConcurrent;
	/**
	 * Set to true, so a request beyond maxConcurrent is kept in pendingJobs rather than only
	 * reported through onError.
	 */
	private boolean queueWhenFull = true;

	public TaskScheduler() {
		// Integer.MAX_VALUE leaves the per-scheduler limit open; ThreadManager's pool of eight
		// threads still bounds how many jobs actually run.
		this(Integer.MAX_VALUE);
	}

	/**
	 * maxConcurrent counts only this scheduler's threads; a value of 0 would queue every request.
	 */
	public TaskScheduler(int maxConcurrent) {
		this.maxConcurrent = maxConcurrent;
		// Lock strings are concatenated at runtime, so each executor gets its own monitors instead
		// of sharing the interned empty literal.
		this.waitingLock = String.valueOf(hashCode()) + "WAITING";
		this.postLock = String.valueOf(hashCode()) + "_POST";
		this.runningLock = String.valueOf(hashCode()) + "_RUNNING";

		this.handler = new TaskMessageHandler(this);
		this.threads = new ConcurrentLinkedQueue<TaskThread>();
		this.pendingJobs = new LinkedList<TaskJob>();
		// All three collections start empty. pendingJobs is a plain LinkedList and is only ever
		// touched while holding waitingLock.
		this.scheduled = new ConcurrentLinkedQueue<ScheduledTask>();
	}

	/**
	 * check whether the task is running, scheduled or pending.
	 * 
	 * @param name
	 * @return
	 */
	public synchronized boolean isPending(String name) {
		// A task counts as pending if it runs in this executor or anywhere in ThreadManager, is
		// scheduled, or waits in the queue.
		if (findThread(name) != null || ThreadManager.getInstance().findRunning(name) != null)
			return true;
		// A delayed task that has not fired yet also counts as pending.
		if (findScheduled(name) != null)
			return true;
		return hasPending(name);
	}

	/**
	 * set the task result
	 * 
	 * @param name
	 * @param result
	 * @return
	 */
	public synchronized boolean setResult(String name, Object result) {
		// Only this scheduler's threads are searched; if two threads share the key, the first one
		// found gets the result.
		TaskThread thread = findThread(name);
		if (thread != null) {
			thread.setResult(result);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * hava task pending ?
	 * 
	 * @param name
	 *            the string is hash task's key
	 * @return
	 */
	public boolean hasPending(String name) {
		boolean result = false;
		synchronized (waitingLock) {
			// A null name never matches, and queued jobs without a name are skipped.
			if (name != null)
				for (TaskJob job : pendingJobs) {
					if (job.getName() == null)
						continue;
					if (job.getName().equals(name)) {
						result = true;
						break;
					}
				}
		}
		return result;
	}

	/**
	 * execute the task name.
	 * 
	 * @param name
	 *            task name
	 * @param replace
	 *            when false, the task is not started if one with the same
	 *            name is already running.
	 * @param args
	 *            args
	 * @return return hash task's key.
	 */
	public String execute(String name, boolean replace, Object... args) {
		// A null name makes the job's hash code the key, so every unnamed call is a distinct task.
		return startTask(name, replace, null, args);
	}

	/**
	 * @see {@link #execute(String, boolean, Object...)}.
	 */
	public String runTask(String name, Object... args) {
		// Always passes replace as true, so repeated calls with one name can run at the same time.
		return this.execute(name, true, args);
	}

	private void addScheduled(ScheduledTask scheduled) {
		synchronized (postLock) {
			this.scheduled.add(scheduled);
		}
	}

	private void removeScheduled(ScheduledTask scheduled) {
		synchronized (postLock) {
			// Also pulls the runnable off the handler queue, so cancel stops a task that has not
			// fired yet. When called from ScheduledTask.run, the runnable has already left the
			// queue and only the list changes.
			handler.removeCallbacks(scheduled);
			this.scheduled.remove(scheduled);
		}
	}

	private ScheduledTask findScheduled(String name) {
		synchronized (postLock) {
			for (ScheduledTask scheduled : this.scheduled) {
				if (scheduled.name.equals(name))
					return scheduled;
			}
			return null;
		}
	}

	public void runTaskDelayed(int delayed, String name, Object... args) {
		// delayed is in milliseconds, because it goes straight to Handler.postDelayed.
		ScheduledTask scheduled = new ScheduledTask(this, name, args);
		scheduled.setDelay(delayed);
		// The task is posted before it is recorded, so it can start before findScheduled or cancelTasks
		// can see it.
		handler.postDelayed(scheduled, delayed);
		addScheduled(scheduled);
	}

	/**
	 * 发送消息，默认的msgType是MSG_POST，
	 * 
	 * @param msg
	 */
	public final void sendMessage(Object... msg) {
		// The varargs array itself becomes obj, so the handler receives exactly the arguments
		// passed here.
		Message message = handler.obtainMessage();
		message.what = MSG_POST;
		message.obj = msg;
		message.sendToTarget();
	}

	/**
	 * 取消指定的Task请求
	 * 
	 * @param names
	 *            任务名称
	 */
	public void cancelTasks(String... names) {
		// Cancels both the running thread and the delayed task with that name; names with neither
		// are ignored.
		synchronized (runningLock) {
			for (String name : names) {
				// Reaches only this scheduler's threads and only the first thread with the name;
				// jobs waiting in pendingJobs are not removed.
				TaskThread thread = findThread(name);
				if (thread != null)
					thread.cancel();
				ScheduledTask scheduled = findScheduled(name);
				if (scheduled != null)
					scheduled.cancel();
			}
		}
	}

	/*
	 * Methods that should/can be overrided by subclass.
	 */

	/**
	 * invoke when task execute.
	 * 
	 */
	public void onPreExecute() {
	}

	/**
	 * execute task at background thread.
	 * 
	 * @param args
	 *            invoke execute args[]
	 * @return task result
	 */
	public abstract Object doInBackground(Object... args);

	public void onProgress(Object... args) {
	}

	public void onCancel(String taskKey) {
	}

	public void onPostExecute(Object result, String taskKey) {

	}

	public synchronized void onResult(Object... request) {

	}

	/**
	 * 任务繁忙或无法获取线程时，进入此方法
	 * 
	 * @param args
	 */
	public void onError(String taskKey, Object... args) {
	}

	/**
	 * 分派等待中的任务后调用
	 * 
	 * @param args
	 */
	public void onFinish(String taskKey, Object... args) {
	}

	@Override
	public synchronized void enqueue(TaskThread thread) {
		// Called when ThreadManager gives a queued request a thread, so from then on the job
		// counts as running here.
		this.threads.add(thread);
	}

	/** Message 1: runs an unnamed task with these args. */
	String startTask(Object[] args) {
		return startTask(null, true, null, args);
	}

	private String startTask(String name, ScheduledTask scheduled, Object... args) {
		return startTask(name, true, scheduled, args);
	}

	private synchronized String startTask(final String name, boolean replace,
			ScheduledTask scheduled, Object... args) {
		// onPreExecute runs on every attempt, including those that end queued or skipped.
		onPreExecute();
		final TaskJob job = new TaskJob(this);
		// The key returned to the caller is the name, or the job's hash code when name is null.
		final String key = name != null ? name : String.valueOf(job.hashCode());
		job.scheduledTask = scheduled;
		job.replace = replace;
		job.key = key;
		try {
			// Example: with maxConcurrent 2 and two threads held, a third call queues the job,
			// calls onError, and still returns its key.
			if (this.threads.size() < this.maxConcurrent) {
				if (!replace) {
					// With replace false, a key already running here or in ThreadManager makes
					// this return the key without starting anything and without calling onError.
					if (findThread(key) == null
							&& ThreadManager.getInstance().findRunning(key) == null) {
						TaskThread thread = ThreadManager.getInstance().startThread(key,
								job, this, args);
						// A null thread means ThreadManager's pool was full and ThreadManager
						// queued the request itself; that request later arrives here through
						// enqueue, so this onError does not mean the work was lost.
						if (thread != null) {
							thread.setName(key);
							this.threads.add(thread);
						} else {
							this.onError(key, args);
						}
					}
				} else {
					// With replace true a second thread is started even if one with the same key
					// is running; nothing is cancelled.
					TaskThread thread = ThreadManager.getInstance().startThread(key, job, this,
							args);
					if (thread != null) {
						thread.setName(key);
						this.threads.add(thread);
					} else {
						this.onError(key, args);
					}
				}
			} else {
				// When full, the job is queued for dispatchNext and onError is still called, so
				// onError does not mean the job was dropped.
				if (this.queueWhenFull) {
					// args are stored on the job only when it is queued; a job that starts gets
					// them through doWork.
					job.args = args;
					synchronized (this.waitingLock) {
						this.pendingJobs.add(job);
					}
				}
				this.onError(key, args);
			}
		} catch (Exception e) {
			// Any exception while starting is logged and swallowed; the key is still returned.
			LogUtil.logException(this, e);
		}
		return key;
	}

	private TaskThread findThread(String name) {
		// Returns the first thread whose name equals the given one; a null name matches nothing
		// because equals(null) is false.
		synchronized (this.threads) {
			for (TaskThread thread : threads) {
				final String threadName = thread.getName();
				if (threadName != null && threadName.equals(name))
					return thread;
			}
		}
		return null;
	}

	private String postTask(ScheduledTask scheduled) {
		// Posts the ScheduledTask again with its stored delay; when it fires, it starts a task
		// with the same name.
		handler.postDelayed(scheduled, scheduled.delay);
		return scheduled.name;
	}

	/**
	 * dispatch the next or waiting job.
	 * 
	 * @param job
	 */
	private synchronized void dispatchNext(TaskJob job) {
		synchronized (this.waitingLock) {
			if (this.pendingJobs.size() > 0 && this.queueWhenFull) {
				// Only the oldest queued job is taken per call. A job without a ScheduledTask
				// starts immediately; one with a ScheduledTask is posted again with its stored
				// delay.
				final TaskJob scheduledJob = this.pendingJobs.remove(0);
				if (scheduledJob.scheduledTask == null) {
					// Called after onDone removed the finished thread, so there is normally room
					// and the job starts. If there is still no room, startTask queues it again and
					// calls onError.
					startTask(scheduledJob.key, scheduledJob.replace,
							scheduledJob.scheduledTask, scheduledJob.args);
				} else {
					postTask(scheduledJob.scheduledTask);
				}
				// onFinish reports the queued job just dispatched, not the job passed in.
				this.onFinish(scheduledJob.key, scheduledJob.args);
			}
			if (!this.queueWhenFull) {
				postTask(job.getScheduledTask());
			}
		}
	}

	/* Accessors for the private members, used by the helper classes of this package. */

	static void removeScheduled(TaskScheduler scheduler, ScheduledTask scheduled) {
		scheduler.removeScheduled(scheduled);
	}

	static String startScheduled(TaskScheduler scheduler, String name, ScheduledTask scheduled, Object[] args) {
		return scheduler.startTask(name, scheduled, args);
	}

	static void dispatchNext(TaskScheduler scheduler, TaskJob job) {
		scheduler.dispatchNext(job);
	}
}
