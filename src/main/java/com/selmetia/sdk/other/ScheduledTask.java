/*
 * Runnable posted to the scheduler's handler with a delay. When it fires, it first takes itself
 * off the scheduler's scheduled list and then starts a task under its name and args. cancel only
 * removes it, from both the handler queue and the list.
 */
package com.selmetia.sdk.other;

/**
 * A task posted with a delay by TaskScheduler.runTaskDelayed; it starts the task when it runs.
 */
class ScheduledTask implements Runnable {

	final TaskScheduler scheduler;
	final String name;
	final Object[] args;
	/**
	 * Kept so that a queued job holding this task can be posted again with the same delay.
	 */
	int delay;

	ScheduledTask(TaskScheduler scheduler, String name, Object[] args) {
		this.scheduler = scheduler;
		this.name = name;
		this.args = args;
	}

	void setDelay(int delay) {
		this.delay = delay;
	}

	void cancel() {
		TaskScheduler.removeScheduled(scheduler, this);
	}

	@Override
	public void run() {
		TaskScheduler.removeScheduled(scheduler, this);
		TaskScheduler.startScheduled(scheduler, name, this, args);
	}
}
