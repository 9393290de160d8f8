/*
 * Checked exception that wraps the Gson failure met while decoding JSON.
 */
package com.selmetia.sdk.ad.custom.other;

/**
 * JSON that does not fit the model it is decoded into.
 */
public class ParseException extends Exception {

    public ParseException(Throwable cause) {
        super(cause);
    }
}
