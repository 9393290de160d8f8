/*
 * Runs ad app downloads through DownloadManager and turns its listener callbacks into toasts,
 * notification icons and hand-offs to AdCocoaInstallManager. The single instance registers itself
 * as the download listener when it is created. downloadTasks, keyed by download URL, holds the ad
 * detail for every download this class started, and each callback looks its URL up there and
 * ignores URLs it did not start. An entry leaves the map when the download finishes, stops or
 * fails for a non-network reason, while a network failure keeps it so onResume can start it again.
 */
package com.selmetia.sdk.ad.custom.other;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.selmetia.sdk.ad.custom.AdCocoaDetail;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdDownloadManager extends NetworkTaskBase implements DownloadListener {

    private static AdDownloadManager        instance;
    /**
     * Maps download URL to ad detail. A key that is present means a download is in progress, and
     * that blocks a second start of the same URL.
     */
    private Map<String, AdCocoaDetail>      downloadTasks;

    synchronized public static AdDownloadManager getInstance() {
        if (null == instance) {
            instance = new AdDownloadManager();
        }

        return instance;
    }

    private AdDownloadManager() {
        DownloadManager.getInstance().registerListener(this);
        downloadTasks = new ConcurrentHashMap<String, AdCocoaDetail>();
    }

    public void startDownload(Context context, AdCocoaDetail app) {
        if (null != app && !TextUtils.isEmpty(app.appDownloadUrl)) {
            if (!isDownloading(app.appDownloadUrl)) {
                // The entry is registered before the download starts, so callbacks for this URL
                // can already find the ad. A null app or an empty URL does nothing at all.
                downloadTasks.put(app.appDownloadUrl, app);
                DownloadManager.getInstance().startDownload(context,
                                                             app.appDownloadUrl,
                                                             app.getApkFileName(),
                                                             false,
                                                             true,
                                                             false);
                
                // APP_DOWNLOAD_START goes to the billing reporter and carries app_uid only when a
                // non-empty uid is set. A duplicate start sends no event.
                AdEvent e = new AdEvent(EventType.APP_DOWNLOAD_START.value, app.adToken);
                if (!TextUtils.isEmpty(CustomAdManager.getInstance().getUid())) {
                    e.putExtra("app_uid", CustomAdManager.getInstance().getUid());
                }
                AdBillingReporter.reportEvent(context, e, app.adBillingMode);
            }
            else {
                Toast.makeText(context, "下载任务进行中。", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private boolean isDownloading(String key) {
        return downloadTasks.containsKey(key);
    }

    @Override
    protected void onResume(Object... args) {
        // args[0] must be a Context, as stored by setArgs in onDownloadError.
        Context context = (Context) args[0];

        if (!downloadTasks.isEmpty()) {
            Collection<AdCocoaDetail> list = downloadTasks.values();
            // Restarts every entry still in the map and shows one toast after the loop. An empty
            // map shows nothing.
            for (AdCocoaDetail app : list) {
            	DownloadManager.getInstance().startDownload(context,
                                                             app.appDownloadUrl,
                                                             app.getApkFileName(),
                                                             false,
                                                             true,
                                                             false);
            }
            Toast.makeText(context, "下载任务恢复。", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onInstallResult(String file, boolean success) {

    }

    @Override
    public void onInstallStart(String file) {
    }

    @Override
    public void onDownloadBegun(Context context, String url, String fileName) {
        AdCocoaDetail app = downloadTasks.get(url);
        if (app != null) {
        	Toast.makeText(context, "[ " + app.appName + " ]开始下载，可到通知栏查看。",
                           Toast.LENGTH_SHORT).show();
            // filePath is set here from the name reported at begin and is overwritten on
            // completion.
            app.filePath = fileName;
        }
    }

    @Override
    public void onDownloadProgress(Context context, String url, long progress, String fileName) {
    }

    @Override
    public void onDownloadSpeed(Context context, String url, String fileName, float speed, long downloadedBytes, long totalBytes, float progressPrecentage, long allSeconds) {
    }

    @Override
    public void onNotificationUpdate(Context context, String url, Notification notification) {
        AdCocoaDetail app = downloadTasks.get(url);
        if (null != app) {
            Bitmap icon = app.iconBitmap;
            if (null != icon) {
                // Only downloads started here get the ad icon. When the icon bitmap did not load,
                // the notification is left as it is.
                notification.contentView.setImageViewBitmap(android.R.id.icon, icon);
            }
        }
    }

    @Override
    public void onNotificationReady(Context context, String url, String fileName, Notification notification) {

    }

    @Override
    public void onDownloadCompleted(Context context, String url, String fileName) {
        AdCocoaDetail app = downloadTasks.get(url);
        if (app != null) {
            // The entry is removed before the hand-off, so if both onDownloadCompleted and
            // onDownloadFinished arrive for one URL, only the first reaches the install manager.
            // This callback stores fileName as the path.
            downloadTasks.remove(url);
            app.filePath = fileName;

            AdCocoaInstallManager.getInstance().onDownloadFinished(context, app);
        }
    }

    @Override
    public void onDownloadFinished(Context context, String url, String fileName, String filePath) {
        AdCocoaDetail app = downloadTasks.get(url);
        if (app != null) {
            downloadTasks.remove(url);
            // This is the same hand-off as onDownloadCompleted, but the path comes from filePath
            // rather than fileName.
            app.filePath = filePath;

            AdCocoaInstallManager.getInstance().onDownloadFinished(context, app);
        }
    }

    @Override
    public void onDownloadError(Context context, String url, int reason, String fileName) {
        AdCocoaDetail app = downloadTasks.get(url);
        if (null != app) {
            // A network failure keeps the entry and saves the context as args for onResume. Any
            // other reason shows its ErrorLookup description and drops the entry, so the URL can
            // be started again.
            if (ErrorLookup.NETWORK.reason == reason) {
                Toast.makeText(context, "网络异常，请检查网络连接，下载任务暂停。", Toast.LENGTH_LONG).show();
                
                setArgs(context);
            }
            else {
            	Toast.makeText(context, ErrorLookup.lookup(reason).description, Toast.LENGTH_LONG).show();
                
                downloadTasks.remove(url);
            }
        }
    }

    @Override
    public void onDownloadPaused(Context context, String url, String fileName) {

    }

    @Override
    public void onDownloadStopped(Context context, String url, String fileName) {
        // Removing the entry frees the URL for a later startDownload.
        downloadTasks.remove(url);
    }

    @Override
    public void onDownloadStarted(Context context, String url) {
        AdCocoaDetail app = downloadTasks.get(url);
        if (app != null) {
            // Notifications for this URL are switched on only for downloads tracked in the map.
            DownloadManager.getInstance().setNotifyEnabled(url, true);
            
            Toast.makeText(context, "[ " + app.appName + " ]下载进行中，可到通知栏查看。",
                           Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDownloadStatus(Context context, String fileName, int status) {

    }

    @Override
    public void onInstallDone() {
        
    }
}
