/*
 * Checked exception that carries only a message, so callers must catch it or declare it.
 */
package com.selmetia.sdk.other;

/**
 * No connected network: thrown before any connection is tried.
 */
public class NetworkException extends Exception {

	public NetworkException(String message) {
		super(message);
	}
}
