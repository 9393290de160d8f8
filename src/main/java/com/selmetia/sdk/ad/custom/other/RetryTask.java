/*
 * A Runnable that, once the delay it was posted with has passed, removes itself from its
 * TaskExecutor's delayed tasks and then asks that executor to run the named method with the stored
 * params.
 */
package com.selmetia.sdk.ad.custom.other;

/**
 * A task posted with a delay by TaskExecutor.scheduleTask; it starts the task when it runs.
 */
class RetryTask implements Runnable {

    final TaskExecutor owner;
    final String methodName;
    final Object[] params;
    int delay;

    RetryTask(TaskExecutor owner, String methodName, Object[] params) {
        this.owner = owner;
        this.methodName = methodName;
        this.params = params;
    }

    void setDelay(int delay) {
        this.delay = delay;
    }

    @Override
    public void run() {
        owner.removeDelayedTask(this);
        owner.runDelayed(methodName, this, params);
    }
}
