package com.selmetia.sdk.ad.custom.other;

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
}
