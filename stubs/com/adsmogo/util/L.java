// Stand-in for the AdsMogo mediation SDK (not part of this project): its log helper, over android.util.Log.
package com.adsmogo.util;

import android.util.Log;

public class L {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
