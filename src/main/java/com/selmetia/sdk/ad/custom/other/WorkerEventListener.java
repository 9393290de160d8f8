/*
 * Callback through which a WorkerThread reports a finished task or its own exit.
 */
package com.selmetia.sdk.ad.custom.other;

/**
 * Told when a WorkerThread finished a task (EVENT_COMPLETED) or exited (EVENT_EXITED).
 */
public interface WorkerEventListener {

    void onWorkerStateChanged(WorkerThread worker, int event);
}
