/*
 * Receives WorkerThread instances; TaskExecutor implements it to record its workers.
 */
package com.selmetia.sdk.ad.custom.other;

public interface TaskQueue {
	void addWorker(WorkerThread worker);
}
