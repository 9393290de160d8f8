/*
 * Checked exception that keeps the underlying read failure as its cause.
 */
package com.selmetia.sdk.other;

/**
 * A 200 reply whose body could not be read by ResponseData.parse.
 */
public class ResponseException extends Exception {

	public ResponseException(String message, Throwable cause) {
		super(message, cause);
	}
}
