package com.selmetia.sdk.ad.custom.other;

/**
 * Forwards every worker event to TaskExecutor2, together with the manager it was built with.
 */
class WorkerEventAdapter implements WorkerEventListener {
	final TaskExecutor2 manager;
	WorkerEventAdapter(TaskExecutor2 manager) {
		this.manager = manager;
	}
	@Override
	public void onWorkerStateChanged(WorkerThread workerThread, int workerState) {
        TaskExecutor2.notifyWorkerState(manager, workerThread, workerState);
	}

}
