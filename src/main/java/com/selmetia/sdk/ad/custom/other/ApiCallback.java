/*
 * Base of the reply handlers for ApiRequest; a subclass names the type the reply data is decoded
 * into. The three outcome methods separate a decoded reply, a reply carrying a failing server
 * status, and an exception.
 */
package com.selmetia.sdk.ad.custom.other;

import android.content.Context;

import java.lang.reflect.ParameterizedType;

/**
 * Outcome of one ApiRequest run by AdRequestTask; the data JSON is decoded into the type argument.
 */
public abstract class ApiCallback<T> {
    public Class<T> responseClass;

    @SuppressWarnings("unchecked")
    protected ApiCallback() {
        // Reads the type argument of the direct superclass, so a handler must itself extend
        // ApiCallback with a class argument: PointHandler yields AdCocoaPoint.class. A raw or
        // generic subclass, or a subclass of a handler, fails here with a ClassCastException.
        responseClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    /**
     * Hook that is given the request; the default leaves it as built.
     */
    public void prepareRequest(Context cxt, ApiRequest request) {
    }

    public abstract void onResponse(T response, ApiResponse result, Object additional);

    /** Runs on the worker thread before onResponse; its result is onResponse's additional. */
    public Object preprocessResponse(T response, ApiResponse result) {
        return null;
    }

    public abstract void onFailure(T response, ApiResponse result, ServerStatus status);

    public abstract void onException(Exception e);
}
