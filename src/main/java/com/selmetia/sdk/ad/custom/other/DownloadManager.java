/*
 * Downloads each url on its own thread into the app's external files directory and reports to
 * every listener through a Handler on the main looper. running holds the urls in progress, so a
 * second start of the same url only answers onDownloadStarted. The url leaves running, together
 * with its notification, through the first tell that passes it as endedUrl, which happens on error
 * or finish. running and notified are plain sets, touched only from startDownload and from
 * runnables posted to main, both on the main thread.
 */
package com.selmetia.sdk.ad.custom.other;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Saves a url to a file in the app's own storage, one worker thread per url, and tells the
 * registered listeners on the main thread.
 */
public class DownloadManager {

    /**
     * One listener call, so tell can run the same call for every listener on the main thread.
     */
    private interface Call {
        void to(DownloadListener l);
    }

    private static DownloadManager instance;
    /**
     * Listeners are never removed, and each one hears every url.
     */
    private final List<DownloadListener> listeners = new ArrayList<DownloadListener>();
    private final Set<String> running = new HashSet<String>();
    private final Set<String> notified = new HashSet<String>();
    /**
     * Every listener call and every change to the sets after startDownload goes through this
     * handler, which runs them in the order they were posted.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized DownloadManager getInstance() {
        if (null == instance) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public void registerListener(DownloadListener listener) {
        listeners.add(listener);
    }

    /** Whether the url's progress shows in a notification. */
    public void setNotifyEnabled(String url, boolean enabled) {
        if (enabled) {
            notified.add(url);
        }
        else {
            notified.remove(url);
        }
    }

    /**
     * Call on the main thread. autoInstall: open the installer when done; notify: show progress
     * in a notification; wifiOnly: fail with reason 6 unless on Wi-Fi.
     */
    public void startDownload(final Context context, final String url, final String fileName,
                              final boolean autoInstall, boolean notify, boolean wifiOnly) {
        // add returns false when the url is already running; that report passes no endedUrl, so
        // the running download stays marked.
        if (!running.add(url)) {
            tell(context, null, new Call() {
                @Override
                public void to(DownloadListener l) {
                    l.onDownloadStarted(context, url);
                }
            });
            return;
        }
        setNotifyEnabled(url, notify);
        NetworkInfo net = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Fails at once when no network is connected, or, with wifiOnly, on any network but Wi-Fi;
        // ending the url here lets a later start try again.
        if (null == net || !net.isConnected() || wifiOnly && net.getType() != ConnectivityManager.TYPE_WIFI) {
            tell(context, url, new Call() {
                @Override
                public void to(DownloadListener l) {
                    l.onDownloadError(context, url, ErrorLookup.NETWORK.reason, fileName);
                }
            });
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(context, url, fileName, autoInstall);
            }
        }).start();
    }

    private void download(final Context context, final String url, final String fileName, boolean autoInstall) {
        tell(context, null, new Call() {
            @Override
            public void to(DownloadListener l) {
                l.onDownloadBegun(context, url, fileName);
            }
        });
        // An existing file of that name is overwritten, as FileOutputStream truncates it.
        File file = new File(context.getExternalFilesDir(null), fileName);
        // error names the step in progress, so an IOException reports the reason for the step that
        // failed: HTTP for a non-200 reply, STORAGE for opening or writing the file, NETWORK for
        // connecting and reading.
        ErrorLookup error = ErrorLookup.NETWORK;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                error = ErrorLookup.HTTP;
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            // -1 when the server sends no length; then no progress is reported.
            long total = conn.getContentLength();
            long done = 0;
            // Starts at -1, so even 0% is reported on the first chunk.
            long shown = -1;
            error = ErrorLookup.STORAGE;
            OutputStream out = new FileOutputStream(file);
            error = ErrorLookup.NETWORK;
            try {
                InputStream in = conn.getInputStream();
                try {
                    byte[] buf = new byte[8192];
                    int n = in.read(buf);
                    while (n >= 0) {
                        error = ErrorLookup.STORAGE;
                        out.write(buf, 0, n);
                        error = ErrorLookup.NETWORK;
                        done += n;
                        // Only a change of whole percent is reported; with total 20000 and full
                        // 8192-byte reads, done reaches 8192, 16384 and 20000, giving 40, 81 and
                        // 100: three reports.
                        if (total > 0 && done * 100 / total != shown) {
                            shown = done * 100 / total;
                            progress(context, url, fileName, shown);
                        }
                        n = in.read(buf);
                    }
                }
                finally {
                    // Both streams close in finally blocks even when a read or write throws,
                    // before the catch reports the error.
                    in.close();
                }
            }
            finally {
                out.close();
            }
        }
        catch (IOException e) {
            final int reason = error.reason;
            tell(context, url, new Call() {
                @Override
                public void to(DownloadListener l) {
                    l.onDownloadError(context, url, reason, fileName);
                }
            });
            return;
        }
        final String path = file.getAbsolutePath();
        tell(context, url, new Call() {
            @Override
            public void to(DownloadListener l) {
                l.onDownloadFinished(context, url, fileName, path);
            }
        });
        // Posted after the finish report, so on the main thread listeners hear onDownloadFinished
        // before the installer opens.
        if (autoInstall) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    AdCocoaInstallManager.getInstance().install(context, path);
                }
            });
        }
    }

    /**
     * Runs on the download thread; both the listener call and the notification are posted to the
     * main thread.
     */
    private void progress(final Context context, final String url, final String fileName, final long percent) {
        tell(context, null, new Call() {
            @Override
            public void to(DownloadListener l) {
                l.onDownloadProgress(context, url, percent, fileName);
            }
        });
        main.post(new Runnable() {
            @Override
            public void run() {
                // notified is checked when the runnable runs, so turning notifications off for a
                // url takes effect from its next progress.
                if (notified.contains(url)) {
                    Notification n = new Notification(android.R.drawable.stat_sys_download, fileName, System.currentTimeMillis());
                    n.flags |= Notification.FLAG_ONGOING_EVENT;
                    n.contentView = new RemoteViews(context.getPackageName(), android.R.layout.activity_list_item);
                    // Shows the name and percent in the platform list item's text1, for example
                    // "app.apk  40%".
                    n.contentView.setTextViewText(android.R.id.text1, fileName + "  " + percent + "%");
                    for (DownloadListener l : listeners) {
                        // Each listener gets the same Notification object in turn, so a later
                        // listener sees the changes of earlier ones.
                        l.onNotificationUpdate(context, url, n);
                    }
                    // The url's hashCode is the notification id, which tell uses to cancel it when
                    // the url ends; two urls with the same hash share one notification.
                    notifications(context).notify(url.hashCode(), n);
                }
            }
        });
    }

    /** Makes the call to every listener on the main thread; a non-null endedUrl stops running first. */
    private void tell(final Context context, final String endedUrl, final Call call) {
        main.post(new Runnable() {
            @Override
            public void run() {
                // Clearing running and the notification inside the posted runnable keeps every
                // change to the set on the main thread, ahead of the listener calls for the end.
                if (null != endedUrl) {
                    running.remove(endedUrl);
                    notifications(context).cancel(endedUrl.hashCode());
                }
                for (DownloadListener l : listeners) {
                    call.to(l);
                }
            }
        });
    }

    private static NotificationManager notifications(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
