/*
 * Lazily created singleton that sends HTTP requests built from RequestData and returns a
 * ResponseData. The send overloads fill in the base URL, then POST as the default method, then
 * check connectivity before execute runs the request on a pooled client. Only a 200 status has its
 * body read and parsed. Other statuses return a response holding just the status code and headers.
 */
package com.selmetia.sdk.other;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

public class HttpRequester {

	/**
	 * Created on the first getInstance call; that method is synchronized, so concurrent first
	 * calls share one instance.
	 */
	private static HttpRequester instance;

	private String baseUrl = "";

	private Class<? extends RequestData> requestClass;

	private Class<? extends ResponseData> responseClass;

	private int maxRetries = 3;

	private HttpRequester() {
	}

	public void setClasses(
			Class<? extends RequestData> requestClass,
			Class<? extends ResponseData> responseClass) {
		this.requestClass = requestClass;
		this.responseClass = responseClass;
	}

	public static synchronized HttpRequester getInstance() {
		if (instance == null) {
			instance = new HttpRequester();
		}
		return instance;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public ResponseData send(Context context, RequestData request)
			throws NetworkException, ResponseException, IOException {
		return send(context, request, null);
	}

	public ResponseData send(Context context, RequestData request,
			Class<? extends ResponseData> responseClass) throws NetworkException,
			ResponseException, IOException {
		return send(context, baseUrl, request, responseClass);
	}

	public ResponseData send(Context context, String url, RequestData request,
			Class<? extends ResponseData> responseClass) throws NetworkException,
			ResponseException, IOException {
		return send(context, url, request, "POST", responseClass);
	}

	public ResponseData send(Context context, String url, RequestData request,
 String method, Class<? extends ResponseData> responseClass)
			throws NetworkException, ResponseException, IOException {
		// A null context or no connected network throws NetworkException before any request object
		// is built.
		if (getActiveNetwork(context) == null) {
			throw new NetworkException("Network Disconnected!");
		}
		// The callback is always null on this path, so onResponse and onComplete run only for
		// callers that pass one to execute directly.
		return execute(url, request, method, null, responseClass);
	}

	private ResponseData execute(String url,
			RequestData request, String method, RequestCallback callback,
			Class<? extends ResponseData> responseClass) throws IOException, ResponseException {
		ResponseData response = null;
		try {
			// Response type precedence: the argument, then the default from setClasses, then plain
			// ResponseData. For example, with send(ctx, req), no argument and no setClasses call,
			// a plain ResponseData is used.
			if (responseClass != null) {
				response = responseClass.newInstance();
			} else if (this.responseClass != null) {
				response = this.responseClass.newInstance();
			} else {
				LogUtil.logWarning(this, "responseClass is null");
				response = new ResponseData();
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		HttpUriRequest message = null;
		PooledHttpClient client = null;
		HttpResponse httpResponse = null;
		try {
			// Method names are matched case-sensitively against "POST" and "GET".
			if ("POST".equals(method)) {
				message = new HttpPost(url);
				HttpEntity entity = request.getEntity();
				if (entity != null) {
					((HttpPost) message).setEntity(entity);
				}
			} else if ("GET".equals(method)) {
				message = new HttpGet(url);
			}

			client = PooledHttpClient.obtain();
			// Request headers are optional; a null list adds none.
			if (request.getHeaders() != null) {
				for (Header header : request.getHeaders()) {
					message.setHeader(header);
				}
			}
			httpResponse = client.execute(message);
			if (httpResponse != null && callback != null) {
				callback.onResponse();
			}

			int statusCode = httpResponse.getStatusLine()
					.getStatusCode();
			response.setStatusCode(statusCode);
			for (Header header : httpResponse.getAllHeaders()) {
				response.addHeader(header.getName(), header.getValue());
			}
			// Only 200 counts as success. For example, a 204 or 302 returns a response with its
			// status and headers but no body and no parse.
			if (statusCode == HttpStatus.SC_OK) {
				response.setBody(EntityUtils.toByteArray(httpResponse
						.getEntity()));
				response.parse();
				if (callback != null) {
					callback.onComplete();
				}
			} else {
				LogUtil.logError(this, "server error: statusCode=",
						statusCode);
				
			}
		} finally {
			// The body has already been copied into a byte array, so aborting here only frees the
			// connection. It runs on success and failure alike, and the client goes back to the
			// pool.
			if (message != null) {
				message.abort();
			}
			if (client != null) {
				client.release();
			}
		}
		return response;
	}

	private NetworkInfo getActiveNetwork(Context context) {
		if (context == null) {
			return null;
		}
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = null;
		// Returns the first connected network in the order the system lists them; the caller only
		// checks for non-null.
		for (NetworkInfo netInfo : connectivityManager.getAllNetworkInfo()) {
			if (netInfo.isConnected()) {
				activeNetInfo = netInfo;
				break;
			}
		}
		return activeNetInfo;
	}
}
