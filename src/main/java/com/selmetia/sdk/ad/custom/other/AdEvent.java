/*
 * A JSON model of one reported event: its type, ad token, creation time and a map of extras.
 */
package com.selmetia.sdk.ad.custom.other;

import java.util.HashMap;
import java.util.Map;

/**
 * One event for the server, stamped with the time it was made.
 */
public class AdEvent {
    @SerializedName("event_type")
    public int eventType;
    @SerializedName("ad_token")
    public String adToken;
    /**
     * Set when the object is built, as field initializers run before the constructor body.
     */
    @SerializedName("time")
    public long time = System.currentTimeMillis();
    /**
     * Never null after construction, so putExtra needs no check; a repeated key keeps the last
     * value.
     */
    @SerializedName("extras")
    public Map<String, Object> extras = new HashMap<String, Object>();

    public AdEvent(int eventType) {
        // For events not tied to an ad; adToken stays null.
        this(eventType, null);
    }

    public AdEvent(int eventType, String adToken) {
        this.eventType = eventType;
        this.adToken = adToken;
    }

    public void putExtra(String key, Object value) {
        extras.put(key, value);
    }
}
