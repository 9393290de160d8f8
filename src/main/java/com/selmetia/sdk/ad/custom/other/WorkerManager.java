/*
 * Keeps one process-wide pool of WorkerThreads shared by all TaskExecutors. createWorker hands a
 * task to an idle worker, or starts a new worker while fewer than MAX_WORKERS exist, or otherwise
 * queues the request. When a worker finishes, onWorkerState, reached through notifyWorkerState,
 * gives it the oldest queued request or leaves it idle. A worker is dropped from the list once it
 * exits.
 */
package com.selmetia.sdk.ad.custom.other;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The pool of WorkerThreads shared by all TaskExecutors: idle workers are reused, at most
 * MAX_WORKERS exist, and requests beyond that wait in a queue for the next finished worker.
 */
public class WorkerManager {

    /**
     * With 8 workers busy, a ninth request is queued until one of them finishes its task.
     */
    private static final int MAX_WORKERS = 8;
    /** idle workers kept; a worker finding this many idle ones exits */
    private static final int MAX_IDLE = 2;
    private static WorkerManager instance;

    /**
     * Every worker this pool creates is given this adapter to report its events to.
     */
    private final WorkerEventAdapter adapter = new WorkerEventAdapter(this);
    private final List<WorkerThread> workers = new ArrayList<WorkerThread>();
    private final LinkedList<TaskRequest> queue = new LinkedList<TaskRequest>();

    public static synchronized WorkerManager getInstance() {
        if (instance == null) {
            instance = new WorkerManager();
        }
        return instance;
    }

    /**
     * Runs the task on an idle or a new worker; returns null when the pool is full and the
     * request was queued.
     */
    public synchronized WorkerThread createWorker(String name, Task task, TaskQueue taskQueue,
                                                  Object... params) {
        for (WorkerThread worker : workers) {
            // STATE_WAITTING is set inside the worker's monitor right before wait(), so a worker
            // in that state without a task is waiting (or about to wait) and gets the notify.
            synchronized (worker) {
                if (worker.getWorkerState() == WorkerThread.STATE_WAITTING && worker.getTask() == null) {
                    worker.setName(name);
                    worker.assignTask(task, params);
                    return worker;
                }
            }
        }
        if (workers.size() < MAX_WORKERS) {
            WorkerThread worker = new WorkerThread(adapter);
            worker.setName(name);
            // assigned before start, so the new worker never waits for its first task
            worker.assignTask(task, params);
            workers.add(worker);
            worker.start();
            return worker;
        }
        // The caller gets null here. The TaskQueue is kept so that the worker that later takes
        // this request can be handed to it through addWorker.
        TaskRequest request = new TaskRequest(this);
        request.name = name;
        request.task = task;
        request.args = params;
        request.queue = taskQueue;
        queue.add(request);
        return null;
    }

    public synchronized WorkerThread findWorker(String name) {
        for (WorkerThread worker : workers) {
            // Only busy workers match, so an idle worker that still carries an old name is not
            // found.
            if (worker.getTask() != null && worker.getName().equals(name)) {
                return worker;
            }
        }
        return null;
    }

    /** Runs on the worker itself after its task (EVENT_COMPLETED), or as it exits. */
    private void onWorkerState(WorkerThread worker, int event) {
        TaskRequest next;
        synchronized (this) {
            if (event == WorkerThread.EVENT_EXITED) {
                workers.remove(worker);
                return;
            }
            // FIFO order: the oldest queued request is served first, on the worker that has just
            // finished.
            next = queue.poll();
            if (next == null) {
                // Clearing the task lets createWorker pick this worker once it is waiting.
                worker.assignTask(null);
                int idle = 0;
                for (WorkerThread w : workers) {
                    if (w.getWorkerState() == WorkerThread.STATE_WAITTING && w.getTask() == null) {
                        idle++;
                    }
                }
                // If two other workers already wait without a task, this one shuts down instead of
                // becoming a third idle worker.
                if (idle >= MAX_IDLE) {
                    worker.shutdown();
                }
                return;
            }
            // The same thread runs the queued request straight away, without going idle.
            worker.setName(next.name);
            worker.assignTask(next.task, next.args);
        }
        // outside this monitor: addWorker locks the TaskExecutor, which holds its own monitor
        // when it calls createWorker
        next.queue.addWorker(worker);
    }

    /**
     * Static bridge to the private onWorkerState.
     */
    static void notifyWorkerState(WorkerManager manager, WorkerThread worker, int event) {
        manager.onWorkerState(worker, event);
    }
}
