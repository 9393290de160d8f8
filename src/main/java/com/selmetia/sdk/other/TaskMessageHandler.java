/*
 * Dispatches TaskScheduler's messages. A post message starts a task with the message's argument
 * array. A completion message passes a successful result to onPostExecute and then calls any
 * completion callback.
 */
package com.selmetia.sdk.other;

import android.os.Handler;
import android.os.Message;

class TaskMessageHandler extends Handler {

	final TaskScheduler scheduler;

	TaskMessageHandler(TaskScheduler scheduler) {
		this.scheduler = scheduler;
	}

	public void handleMessage(Message msg) {
		super.handleMessage(msg);
        if(msg.what == TaskScheduler.MSG_POST) {
            scheduler.startTask((Object[]) msg.obj);
        } else if (msg.what == TaskScheduler.MSG_COMPLETE) {
            TaskResult taskResult = (TaskResult)msg.obj;
            if (taskResult.isSuccess()) {
                scheduler.onPostExecute(taskResult.getResult(), taskResult.getTaskName());
            }
            // The completion callback runs whether or not the task succeeded.
            if (taskResult.callback != null) {
            	taskResult.callback.onComplete();
            }
        }
	}
}
