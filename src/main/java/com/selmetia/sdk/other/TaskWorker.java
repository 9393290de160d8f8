/*
 * Contract between a pool thread and its job: do the work, report completion together with the
 * thread, and accept cancellation by name.
 */
package com.selmetia.sdk.other;

/**
 * The work a TaskThread runs: doWork on the thread, then onDone with its result.
 */
public interface TaskWorker {

	Object doWork(Object... args);

	void onDone(Object result, TaskThread thread);

	void cancel(String name);
}
