/*
 * Handler bound to the main looper, so both messages are handled on the main thread whichever
 * thread sent them. MSG_RUN needs an Object[] of task arguments as obj, and MSG_DONE needs a
 * CallbackTask.
 */
package com.selmetia.sdk.ad.custom.other;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A TaskExecutor's main-thread handler: 1 runs a task with the posted args, 2 delivers a
 * CallbackTask's result to onTaskResult.
 */
class TaskHandler extends Handler {

    final TaskExecutor owner;

    TaskHandler(TaskExecutor owner) {
        super(Looper.getMainLooper());
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == TaskExecutor.MSG_RUN) {
            owner.runTaskDefault(null, (Object[]) msg.obj);
        } else if (msg.what == TaskExecutor.MSG_DONE) {
            CallbackTask task = (CallbackTask) msg.obj;
            owner.onTaskResult(task.getResult(), task.getTag());
        }
    }
}
