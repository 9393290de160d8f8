/*
 * Immutable pair of a result code and its message, both set once in the constructor.
 */
package com.selmetia.sdk.other;

/** A server status other than success. */
public class ResponseError {
	public final int resultCode;
	public final String message;

	public ResponseError(int resultCode, String message) {
		this.resultCode = resultCode;
		this.message = message;
	}
}
