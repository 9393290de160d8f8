/*
 * Carries one task run for a TaskExecutor. doInBackground delegates to the owner's doInBackground.
 * onComplete records the result, drops the worker from the owner's workers and posts MSG_DONE with
 * this task to the owner's handler, and then the owner dispatches the next task.
 */
package com.selmetia.sdk.ad.custom.other;

import android.os.Message;

class CallbackTask extends AsyncTaskBase {

    boolean                                     overrideSameCalls;
    RetryTask                                   retryTask;
    private Object                              result;
    private boolean                             finished = true;
    final TaskExecutor                          owner;

    Object[]                                    params;
    String                                      tag;

    CallbackTask(TaskExecutor parent) {
        owner = parent;
    }

    public boolean isFinished() {
        return finished;
    }

    public Object getResult() {
        return result;
    }

    public String getTag() {
        return tag;
    }

    public Object[] getParams() {
        return params;
    }

    @Override
    public Object doInBackground(Object... params) {
        return owner.doInBackground(params);
    }

    @Override
    public void onComplete(Object result, WorkerThread worker) {
        this.result = result;
        // the owner's monitor: startTask adds the worker while holding it, so a fast task
        // cannot be removed before it was added
        synchronized (owner) {
            owner.workers.remove(worker);
        }
        // The message carries this task, so its receiver can read the result, tag and params from
        // it. dispatchNext is called only after the message is posted.
        Message msg = owner.handler.obtainMessage();
        msg.what = TaskExecutor.MSG_DONE;
        msg.obj = this;
        msg.sendToTarget();

        owner.dispatchNext(this);
    }
}
