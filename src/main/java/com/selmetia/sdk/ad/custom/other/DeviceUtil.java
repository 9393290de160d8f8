/*
 * Builds a one-line device description from Build fields and the display size.
 */
package com.selmetia.sdk.ad.custom.other;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

class DeviceUtil {

    /** Maker, model, Android release and screen size, e.g. "Google;Pixel;Android 15;1080x2400". */
    static String getDeviceInfo(Context cxt) {
        // Width and height come from the current display metrics in pixels, so they swap when the
        // screen's orientation changes.
        DisplayMetrics dm = cxt.getResources().getDisplayMetrics();
        return Build.MANUFACTURER + ";" + Build.MODEL + ";Android " + Build.VERSION.RELEASE + ";"
                + dm.widthPixels + "x" + dm.heightPixels;
    }
}
