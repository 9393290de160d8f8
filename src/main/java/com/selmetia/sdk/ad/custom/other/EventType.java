/*
 * Gives each reported ad or app lifecycle event its integer wire value, and maps a received value
 * back to its constant.
 */
package com.selmetia.sdk.ad.custom.other;

/**
 * The events reported to the server, by their wire value.
 */
public enum EventType {
    AD_FETCHED(1),
    AD_RES_DOWNLOADED(2),
    AD_SCREEN_OPEN(3),
    AD_DISPLAY_START(4),
    AD_DISPLAY_END(5),
    AD_SCREEN_CLOSED(6),
    AD_CLICK(7),
    APP_DOWNLOAD_START(8),
    APP_DOWNLOAD_COMPLETED(9),
    APP_INSTALLED(10),
    APP_ACTIVATED(11);

    public final int value;

    EventType(int value) {
        this.value = value;
    }

    /** Null for a value not listed. */
    public static EventType fromValue(int value) {
        // Linear scan: 7 gives AD_CLICK, while 0 or 12 give null, so callers must check for null.
        for (EventType t : values()) {
            if (t.value == value) {
                return t;
            }
        }
        return null;
    }
}
