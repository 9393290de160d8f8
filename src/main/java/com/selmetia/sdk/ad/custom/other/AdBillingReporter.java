/*
 * Queues ad events with ReportManager and decides when the queue is sent. Every event is added
 * first. The queue is then flushed at once when the event counts for the ad's billing mode, even
 * offline, or for any event whenever a network connection is up.
 */
package com.selmetia.sdk.ad.custom.other;

import android.content.Context;

public class AdBillingReporter {

    public static void reportEvent(final Context cxt, AdEvent event, int billingMode) {
        ReportManager.getInstance().addEvent(event);
        // Billing modes 1 to 5 each count their own event types, and any other mode counts
        // nothing. For example, mode 2 with AD_CLICK gives true and flushes at once, while mode 5
        // with AD_CLICK gives false and flushes only if connected.
        boolean doit = shouldReport (billingMode, EventType.fromValue (event.eventType));
        if (doit || NetworkTaskBase.isNetworkAvailable (cxt)) {
            ReportManager.getInstance().flushEvents(cxt);
        }
    }
    
    static void flush() {
        ReportManager.getInstance().finishPending();
    }

    private static boolean shouldReport(int billingMode, EventType eventType) {
        boolean report = false;
        switch (billingMode) {
            case 1:
                // Mode 1 counts download completion, install and activation. Modes 3 and 4 both
                // count only download completion and install.
                report = isInstallEvent(eventType);
                break;
            case 2:
                report = isClickEvent(eventType);
                break;
            case 3:
                report = isDownloadEvent(eventType);
                break;
            case 4:
                report = isDownloadCompleteEvent(eventType);
                break;
            case 5:
                report = isDisplayEvent(eventType);
                break;
            default:
                break;
        }

        return report;
    }

    private static boolean isInstallEvent(EventType event) {
        return event == EventType.APP_DOWNLOAD_COMPLETED
                || event == EventType.APP_INSTALLED
                || event == EventType.APP_ACTIVATED;
    }

    private static boolean isClickEvent(EventType event) {
        return event == EventType.AD_CLICK;
    }

    private static boolean isDownloadEvent(EventType event) {
        return event == EventType.APP_DOWNLOAD_COMPLETED
                || event == EventType.APP_INSTALLED;
    }

    private static boolean isDownloadCompleteEvent(EventType event) {
        return event == EventType.APP_DOWNLOAD_COMPLETED
                || event == EventType.APP_INSTALLED;
    }

    private static boolean isDisplayEvent(EventType event) {
        return event == EventType.AD_DISPLAY_START;
    }
}
