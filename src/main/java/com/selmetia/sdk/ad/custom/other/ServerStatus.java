/*
 * Maps the numeric status of a server reply to a constant with its message. Code 0 is success, and
 * fromCode gives UNKNOWN for any code not listed.
 */
package com.selmetia.sdk.ad.custom.other;

/**
 * The status of a server reply.
 */
public enum ServerStatus {
    SUCCESS(0, "成功"),
    INVALID_CLIENT_ID(1001, "无效的Client ID"),
    INVALID_PUBLIC_KEY(1002, "无效的公钥"),
    INVALID_SECRET_KEY(1003, "无效的密钥"),
    WEAK_SECRET_KEY(1004, "密钥强度不足"),
    INVALID_PLATFORM_ID(1005, "无效的Platform ID"),
    INVALID_PACKAGE_NAME(1006, "无效的包名"),
    NO_AD(2001, "没有广告"),
    POINT_NOT_ENOUGH(2002, "积分不足"),
    INVALID_PARAMS(4000, "参数错误"),
    UNKNOWN(-1, "未知错误");

    public final int code;
    public final String message;

    ServerStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** UNKNOWN for a code not listed. */
    public static ServerStatus fromCode(int code) {
        // Linear scan: 2001 gives NO_AD, while an unlisted code such as 3000 ends at UNKNOWN,
        // whose own code is -1.
        for (ServerStatus e : values()) {
            if (e.code == code) {
                return e;
            }
        }
        return UNKNOWN;
    }
}
