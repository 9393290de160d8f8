package com.selmetia.sdk.other;

import android.os.Handler;
import android.os.Message;

class TaskMessageHandler extends Handler {

	final TaskScheduler taskHandler;

	TaskMessageHandler(TaskScheduler scheduler) {
		taskHandler = scheduler;
	}

	public void handleMessage(Message msg) {
        boolean flagSuccess = false;
		super.handleMessage(msg);
        // 1 starts a task with its argument array. 2 delivers a result: onPostExecute runs only on
        // success, but the completion callback runs either way.
        if(msg.what == TaskScheduler.MSG_POST) {
            Object taskArgs[] = (Object[]) msg.obj;
            taskHandler.startTask(taskArgs);
        } else if (msg.what == TaskScheduler.MSG_COMPLETE) {
            TaskResult taskResult = (TaskResult)msg.obj;
            flagSuccess = taskResult.isSuccess();
            if (flagSuccess) {
                taskHandler.onPostExecute(taskResult.getResult(), taskResult.getTaskName());
            }
            if (taskResult.callback != null) {
            	taskResult.callback.onComplete();
            }
        }
	}
}
