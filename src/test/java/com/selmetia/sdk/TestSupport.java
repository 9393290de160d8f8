/*
 * Static helpers shared by the SDK tests. server() lazily starts one stub ad server for the whole
 * JVM and re-points HttpRequester at it on every call. waitFor polls a condition while pumping the
 * Robolectric main looper, and offline marks all networks disconnected. echoOrAwait and
 * repeatOnThread supply task work and background query load for the executor tests.
 */
package com.selmetia.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.selmetia.sdk.other.HttpRequester;
import com.selmetia.stub.AdServerStub;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/** Shared test helpers: the stand-in ad server and waiting on the main looper. */
public class TestSupport {

	private static AdServerStub server;

	/** The stand-in server on stubs/ad-server-data.json, started once; the SDK's base URL points at it. */
	public static synchronized AdServerStub server() {
		if (server == null) {
			try {
				server = AdServerStub.start(new File("stubs/ad-server-data.json"));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		// This runs on every call, not only the first, so a test that redirected the base URL
		// elsewhere gets the stub back by calling server() again.
		HttpRequester.getInstance().setBaseUrl(server.getBaseUrl());
		return server;
	}

	/** Idles the main looper every 20 ms until cond holds; fails after 15 s. */
	public static void waitFor(String what, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idling runs callbacks posted to the main thread, such as API replies; without it, a
			// condition set from the main looper would never become true.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			// The condition is checked before the deadline, so a condition met on the last pass
			// still succeeds; fail throws, which ends the loop.
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Disconnects every network the device has, as HttpRequester and the SDK's checks see them. */
	public static void offline(Context context) {
		for (NetworkInfo info : ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
			shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
	}

	/** A test task's work: its first arg, or "released" once a CountDownLatch arg is counted down. */
	public static Object echoOrAwait(Object... args) {
		// Only the first argument is examined; a call with no arguments throws
		// ArrayIndexOutOfBoundsException.
		if (args[0] instanceof CountDownLatch) {
			try {
				((CountDownLatch) args[0]).await();
			} catch (InterruptedException e) {
			}
			return "released";
		}
		return args[0];
	}

	/** Runs query on a new thread until done is set; what it throws goes to failure[0]. */
	public static void repeatOnThread(AtomicBoolean done, Throwable[] failure, Runnable query) {
		new Thread(() -> {
			try {
				while (!done.get()) {
					query.run();
				}
			} catch (Throwable t) {
				// Threads that share one failure array overwrite each other, so only the last
				// throwable is kept; each loop stops at its own first throw.
				failure[0] = t;
			}
		}).start();
	}
}
