/*
 * Turns a numeric download failure reason into the message shown for it, with UNKNOWN as the
 * fallback.
 */
package com.selmetia.sdk.ad.custom.other;

/**
 * The reasons DownloadManager reports a failed download for, each with its message.
 */
enum ErrorLookup {
    UNKNOWN(0, "下载失败。"),
    STORAGE(1, "下载失败，无法保存文件。"),
    HTTP(2, "下载失败，服务器上没有这个文件。"),
    NETWORK(6, "下载失败，网络异常。");

    final int reason;
    final String description;

    ErrorLookup(int reason, String description) {
        this.reason = reason;
        this.description = description;
    }

    /** UNKNOWN for a reason not listed. */
    static ErrorLookup lookup(int reason) {
        // Linear scan over the constants: reason 6 gives NETWORK, while an unlisted reason such as
        // 3 ends at UNKNOWN.
        for (ErrorLookup e : values()) {
            if (e.reason == reason) {
                return e;
            }
        }
        return UNKNOWN;
    }
}
