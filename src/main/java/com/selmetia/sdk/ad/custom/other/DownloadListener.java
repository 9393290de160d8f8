/*
 * Callbacks of DownloadManager for one download's life. For a new url the order is
 * onDownloadBegun, then onDownloadProgress each time the whole percent changes, then either
 * onDownloadFinished or onDownloadError. A url already running gets only onDownloadStarted, and a
 * missing network only onDownloadError. Each call goes to every registered listener, whichever url
 * it cares about.
 */
package com.selmetia.sdk.ad.custom.other;

import android.app.Notification;
import android.content.Context;

/**
 * Hears what DownloadManager does with a url; DownloadManager calls it on the main thread.
 */
public interface DownloadListener {

    void onInstallResult(String file, boolean success);

    void onInstallStart(String file);

    void onDownloadBegun(Context context, String url, String fileName);

    /** progress in percent of the file. */
    void onDownloadProgress(Context context, String url, long progress, String fileName);

    void onDownloadSpeed(Context context, String url, String fileName, float speed, long downloadedBytes, long totalBytes, float progressPrecentage, long allSeconds);

    /** Before the notification is shown: the listener may still change it. */
    void onNotificationUpdate(Context context, String url, Notification notification);

    void onNotificationReady(Context context, String url, String fileName, Notification notification);

    void onDownloadCompleted(Context context, String url, String fileName);

    /**
     * filePath is the absolute path of the saved file in the app's external files directory.
     */
    void onDownloadFinished(Context context, String url, String fileName, String filePath);

    /** reason: one of ErrorLookup's reasons, 6 for a network failure. */
    void onDownloadError(Context context, String url, int reason, String fileName);

    void onDownloadPaused(Context context, String url, String fileName);

    void onDownloadStopped(Context context, String url, String fileName);

    /** The url is being downloaded already. */
    void onDownloadStarted(Context context, String url);

    void onDownloadStatus(Context context, String fileName, int status);

    void onInstallDone();
}
