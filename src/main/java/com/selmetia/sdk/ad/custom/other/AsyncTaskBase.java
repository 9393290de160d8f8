package com.selmetia.sdk.ad.custom.other;

/**
 * Base of the tasks that TaskExecutor hands to its workers.
 */
public abstract class AsyncTaskBase implements Task {
}
