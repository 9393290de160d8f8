/*
 * Maps a failure a request met to a client-side error code and message for a listener's onError,
 * and of picks the constant by the exception's type.
 */
package com.selmetia.sdk.ad.custom.other;

import com.selmetia.sdk.other.NetworkException;

import java.io.IOException;

/**
 * Errors found on the client side, as passed to AdCocoaCallback.onError.
 */
public enum ErrorCode {
    NETWORK_DISCONNECTED(-1, "网络无连接"),
    PARSE_DATA_ERROR(-2, "无法解析数据"),
    NET_IO_ERROR(-4, "网络异常"),
    UNKOWN(-5, "未知异常");

    public final int code;
    public final String message;

    ErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** The error for an exception a request met, mapped as AdListResponseHandler maps it. */
    public static ErrorCode of(Exception e) {
        // The tests run in order, so NetworkException wins over IOException should an exception be
        // both, and anything else, such as a RuntimeException, falls through to UNKOWN (-5).
        return e instanceof NetworkException ? NETWORK_DISCONNECTED : e instanceof ParseException ? PARSE_DATA_ERROR
                : e instanceof IOException ? NET_IO_ERROR : UNKOWN;
    }
}
