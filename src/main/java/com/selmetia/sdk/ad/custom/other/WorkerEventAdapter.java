package com.selmetia.sdk.ad.custom.other;

/**
 * Forwards every worker event to WorkerManager, together with the manager it was built with.
 */
class WorkerEventAdapter implements WorkerEventListener {
	final WorkerManager manager;
	WorkerEventAdapter(WorkerManager manager) {
		this.manager = manager;
	}
	@Override
	public void onWorkerStateChanged(WorkerThread workerThread, int workerState) {
        WorkerManager.notifyWorkerState(manager, workerThread, workerState);
	}

}
