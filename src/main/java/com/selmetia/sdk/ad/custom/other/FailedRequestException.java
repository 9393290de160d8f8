/*
 * A checked exception for a request that failed for good, carrying a numeric error code beside its
 * message.
 */
package com.selmetia.sdk.ad.custom.other;

/**
 * A request that failed for good, with an error code.
 */
public class FailedRequestException extends Exception {

    public final int code;

    public FailedRequestException(int code, String msg) {
        super(msg);
        this.code = code;
    }
}
