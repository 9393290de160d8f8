package com.selmetia.sdk.ad.custom.other;

import android.content.Context;

public class AdBillingReporter {

    public static void reportEvent(final Context cxt, AdEvent event, int billingMode) {
        ReportManager.getInstance().addEvent(event);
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
        boolean yes = false;
        if (event == EventType.APP_DOWNLOAD_COMPLETED
                || event == EventType.APP_INSTALLED
                || event == EventType.APP_ACTIVATED) {
            yes = true;
        }

        return yes;
    }

    private static boolean isClickEvent(EventType event) {
        boolean yes = false;
        if (event == EventType.AD_CLICK) {
            yes = true;
        }

        return yes;
    }

    private static boolean isDownloadEvent(EventType event) {
        boolean yes = false;
        if (event == EventType.APP_DOWNLOAD_COMPLETED
                || event == EventType.APP_INSTALLED) {
            yes = true;
        }

        return yes;
    }

    private static boolean isDownloadCompleteEvent(EventType event) {
        boolean yes = false;
        if (event == EventType.APP_DOWNLOAD_COMPLETED
                || event == EventType.APP_INSTALLED) {
            yes = true;
        }

        return yes;
    }

    private static boolean isDisplayEvent(EventType event) {
        boolean yes = false;
        if (event == EventType.AD_DISPLAY_START) {
            yes = true;
        }

        return yes;
    }
}
