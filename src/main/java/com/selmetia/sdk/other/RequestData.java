/*
 * Holds optional headers and a body entity; execute skips either one when it is null.
 */
package com.selmetia.sdk.other;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class RequestData {
	protected List<Header> headers;
	protected HttpEntity entity;
	
	public List<Header> getHeaders() {
		return headers;
	}
	
	public HttpEntity getEntity() {
		return entity;
	}

}
