/*
 * Wraps one process-wide Apache HttpClient built on a pooling connection manager that registers
 * only the http scheme, with fixed connect and read timeouts. Every request goes through execute
 * on the shared client. The caller then consumes the reply or releases the request's connection,
 * and afterwards calls release to prune stale pooled connections.
 */
package com.selmetia.sdk.other;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * One HTTP client over a shared connection pool. The caller consumes or aborts each request, which
 * returns its connection to the pool, then calls release().
 */
public class PooledHttpClient {

	/**
	 * Created eagerly when the class loads, so obtain needs no locking and always returns the same
	 * object.
	 */
	private static final PooledHttpClient instance = new PooledHttpClient();

	// http only: the framework's own org.apache.http.conn.ssl classes shadow httpclient's, so its
	// SSLConnectionSocketFactory (the default https entry) fails to load.
	private final PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager(
			RegistryBuilder.<ConnectionSocketFactory>create()
					.register("http", PlainConnectionSocketFactory.getSocketFactory()).build());

	private final CloseableHttpClient client;

	private PooledHttpClient() {
		// At most 20 open connections in total and 10 to any one route, so an eleventh concurrent
		// request to the same host waits for a connection to be freed.
		manager.setMaxTotal(20);
		manager.setDefaultMaxPerRoute(10);
		// 15 s is allowed to connect and 30 s of silence between reads; past either limit the
		// request fails with an IOException.
		RequestConfig config = RequestConfig.custom().setConnectTimeout(15000)
				.setSocketTimeout(30000).build();
		client = HttpClients.custom().setConnectionManager(manager)
				.setDefaultRequestConfig(config).build();
	}

	public static PooledHttpClient obtain() {
		return instance;
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return client.execute(request);
	}

	/** Closes the pooled connections that expired or stayed idle for 30 s. */
	public void release() {
		manager.closeExpiredConnections();
		// Both calls act only on connections already back in the pool; connections currently
		// leased are left alone.
		manager.closeIdleConnections(30, TimeUnit.SECONDS);
	}
}
