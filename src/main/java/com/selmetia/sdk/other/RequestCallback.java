/*
 * Base class a caller extends for one request. Only onResult must be implemented. The other hooks
 * do nothing by default, and parseResult returns null by default.
 */
package com.selmetia.sdk.other;

/**
 * Callback of one AdRequester request: parseResult runs on the worker thread, the other calls on
 * the main thread.
 */
public abstract class RequestCallback<T> {

	public void onResponse() {
	}

	public void onComplete() {
	}

	public abstract void onResult(T response, AdRequest request, Object parsed);

	public Object parseResult(T response, AdRequest request) {
		return null;
	}

	public void onResponseError(T response, AdRequest request, ResponseError error) {
	}

	public void onNetError(Exception e) {
	}
}
