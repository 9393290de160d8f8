/*
 * Mutable holder that is filled in field by field as an HTTP reply is read: status code, headers
 * and raw body bytes. Headers go into a map keyed by name, so a repeated header keeps only its
 * last value. parse does nothing in this class.
 */
package com.selmetia.sdk.other;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Status, headers and body of one HTTP reply; subclasses read the body in parse().
 */
public class ResponseData {
	protected int statusCode;
	protected final Map<String, String> headers = new HashMap<String, String>();
	protected byte[] body;

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	public void setBody(byte[] body) {
		this.body = body;
	}

	/** The body as UTF-8 text, null when there is none. */
	public String getBody() {
		// Always decoded as UTF-8, whatever charset a header names.
		return body == null ? null : new String(body, StandardCharsets.UTF_8);
	}

	public void parse() throws ResponseException {
	}
}
