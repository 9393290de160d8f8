/*
 * Writes debug, warning and error lines to logcat behind one static switch that starts off. Each
 * message is the varargs concatenated in order. The tag is either the String passed in or the
 * simple class name of the object passed in.
 */
package com.selmetia.sdk.other;

import android.util.Log;

/**
 * Logcat output of both parts; silent until setLogEnabled(true).
 */
public class LogUtil {

	private static boolean logEnabled;

	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	public static void log(Object tag, Object... msg) {
		if (logEnabled) {
			Log.d(tagOf(tag), join(msg));
		}
	}

	public static void logWarning(Object tag, Object... msg) {
		if (logEnabled) {
			Log.w(tagOf(tag), join(msg));
		}
	}

	public static void logError(Object tag, Object... msg) {
		if (logEnabled) {
			Log.e(tagOf(tag), join(msg));
		}
	}

	public static void logException(Object tag, Exception e) {
		if (logEnabled) {
			// String.valueOf turns an exception with no message into the text "null" before it is
			// logged.
			Log.e(tagOf(tag), String.valueOf(e.getMessage()), e);
		}
	}

	private static String tagOf(Object tag) {
		// Passing this from ImageLoader yields the tag "ImageLoader".
		return tag instanceof String ? (String) tag : tag.getClass().getSimpleName();
	}

	private static String join(Object... msg) {
		StringBuilder sb = new StringBuilder();
		for (Object o : msg) {
			// append(Object) writes null as "null", so the args ("code=", 404) join to "code=404".
			sb.append(o);
		}
		return sb.toString();
	}
}
