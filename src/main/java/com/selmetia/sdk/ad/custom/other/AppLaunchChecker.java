/*
 * Looks up an installed package's launch intent through the PackageManager, using one shared
 * instance.
 */
package com.selmetia.sdk.ad.custom.other;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class AppLaunchChecker {
    /**
     * Made when the class loads, so getInstance needs no locking.
     */
    private static final AppLaunchChecker instance = new AppLaunchChecker();

    public static AppLaunchChecker getInstance() {
        return instance;
    }

    /** The installed app's launch intent; null when it is not installed or no package is named. */
    public Intent getLaunchIntent(Context cxt, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        return cxt.getPackageManager().getLaunchIntentForPackage(packageName);
    }
}
