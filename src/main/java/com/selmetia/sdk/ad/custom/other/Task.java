/*
 * A two-step unit of work: a computation run on the worker, then a completion step given its
 * result and the worker.
 */
package com.selmetia.sdk.ad.custom.other;

/**
 * The work a WorkerThread runs: doInBackground on the thread, then onComplete with its result.
 */
public interface Task {

    Object doInBackground(Object... params);

    void onComplete(Object result, WorkerThread worker);
}
