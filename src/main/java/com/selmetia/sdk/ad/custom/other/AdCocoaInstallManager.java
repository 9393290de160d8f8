/*
 * Holds the steps after an ad's apk is downloaded: record the app, report the download and open
 * the installer for it. DefaultCocoaStateHandler finds the app by package name through the
 * LocalAdStore record when the install broadcast arrives, so that record is saved first. event()
 * builds the AdEvent used for both the download and the install report.
 */
package com.selmetia.sdk.ad.custom.other;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.selmetia.sdk.ad.custom.AdCocoaDetail;
import com.selmetia.sdk.other.LocalAdStore;

import java.io.File;

/**
 * Keeps a downloaded app, reports it and opens the system installer for its apk.
 */
public class AdCocoaInstallManager {

    private static AdCocoaInstallManager instance;

    /**
     * Made lazily once; synchronized so two threads cannot each make one.
     */
    public static synchronized AdCocoaInstallManager getInstance() {
        if (null == instance) {
            instance = new AdCocoaInstallManager();
        }
        return instance;
    }

    public void onDownloadFinished(Context context, AdCocoaDetail app) {
        // Must come first: the later package-added broadcast finds the app only through this saved
        // record.
        LocalAdStore.getInstance().saveDownloaded(app);
        AdBillingReporter.reportEvent(context, event(EventType.APP_DOWNLOAD_COMPLETED, app), app.adBillingMode);
        install(context, app.filePath);
    }

    public void install(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        // Needed because the context may be the application context, and an activity started from
        // outside an activity needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The app's event, with the user id as "app_uid" when one is set. */
    public static AdEvent event(EventType type, AdCocoaDetail app) {
        AdEvent e = new AdEvent(type.value, app.adToken);
        // Example: uid "u1" adds extras {"app_uid": "u1"}; a null or empty uid leaves extras
        // empty.
        if (!TextUtils.isEmpty(CustomAdManager.getInstance().getUid())) {
            e.putExtra("app_uid", CustomAdManager.getInstance().getUid());
        }
        return e;
    }
}
