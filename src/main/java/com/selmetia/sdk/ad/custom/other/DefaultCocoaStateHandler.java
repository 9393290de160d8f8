/*
 * Reacts to a package-added broadcast only for apps that AdCocoaInstallManager recorded in
 * LocalAdStore, so installs the SDK did not download are ignored.
 */
package com.selmetia.sdk.ad.custom.other;

import android.content.Context;
import android.content.Intent;

import com.selmetia.sdk.ad.custom.AdCocoaDetail;
import com.selmetia.sdk.other.LocalAdStore;

import java.util.HashMap;
import java.util.Map;

/**
 * When an app the SDK downloaded is installed: reports it, has the server credit its points
 * (command 107) and hands them to the activation callback, if one is set.
 */
public class DefaultCocoaStateHandler extends NetworkTaskBase implements IntentHandler {

    @Override
    public void handleIntent(Context context, Intent intent) {
        if (!Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) || null == intent.getData()) {
            return;
        }
        // For data "package:a.b.c" this gives "a.b.c".
        String pkg = intent.getData().getSchemeSpecificPart();
        AdCocoaDetail app = LocalAdStore.getInstance().findByPackageName(pkg);
        if (null == app) {
            return;
        }
        // Removed before reporting, so a repeated broadcast for the same package finds nothing and
        // is not reported twice.
        LocalAdStore.getInstance().remove(pkg);
        AdBillingReporter.reportEvent(context, AdCocoaInstallManager.event(EventType.APP_INSTALLED, app), app.adBillingMode);

        Map<String, Object> body = new HashMap<String, Object>();
        body.put("uid", CustomAdManager.getInstance().getUid());
        body.put("ad_token", app.adToken);
        ApiRequest request = new ApiRequest((short) 107, (byte) 0);
        request.setBody(body);
        // The activation callback may be null; PointHandler then drops the reply.
        execute(context, request, new AdCocoaApiImpl.PointHandler(CustomAdManager.getInstance().getCallback()));
    }
}
