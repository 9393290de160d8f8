/*
 * One lazily made instance holds the identity and keys used by every request. The constructor
 * generates a DESede key pair at once, so getKeyPairs never returns null. finishInit must run
 * before setCustomId or getPackageName, because both use the context it keeps. The client id is
 * read back once from SharedPreferences, decrypted through CryptoManager, and written back
 * encrypted on each change; platform id, uid, SDK key and the activation callback live in memory
 * only.
 */
package com.selmetia.sdk.ad.custom.other;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.selmetia.sdk.ad.custom.AdCocoaCallback;
import com.selmetia.sdk.ad.custom.AdCocoaPoint;

import java.security.SecureRandom;
import java.util.UUID;

/**
 * The SDK's identity for both parts: platform id, app user id, the client id the server gave at
 * registration (kept AES-encrypted in SharedPreferences), the SDK key and the DESede key pair.
 */
public class CustomAdManager {
    /**
     * One preferences file holds both the encrypted client id and the device sign.
     */
    private static final String PREFS = "selmetia_custom";
    private static final String CLIENT_ID = "client_id";
    /**
     * Used until the server sends its own key through ConfigHandler.applyKeys.
     */
    private static final String DEFAULT_SDK_KEY = "selmetia-sdk-public-key-1";

    private static CustomAdManager instance;

    private String platformId;
    private String uid;
    private String customId;
    private String sdkKey = DEFAULT_SDK_KEY;
    private String keyPairs;
    /**
     * The callback that DefaultCocoaStateHandler hands installed-app points to; it may be null.
     */
    private AdCocoaCallback<AdCocoaPoint> callback;
    /** Application context, set by finishInit. */
    Context context;

    public static synchronized CustomAdManager getInstance() {
        if (null == instance) {
            instance = new CustomAdManager();
        }
        return instance;
    }

    private CustomAdManager() {
        generateKeys();
    }

    public void setPlatformId(String platformId) {
        this.platformId = platformId;
    }

    public String getPlatformId() {
        return platformId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public void setCallback(AdCocoaCallback<AdCocoaPoint> callback) {
        this.callback = callback;
    }

    public AdCocoaCallback<AdCocoaPoint> getCallback() {
        return callback;
    }

    /** Keeps the application context and loads the saved client id if none is held yet. */
    public synchronized void finishInit(Context cxt) {
        context = cxt.getApplicationContext();
        // An id already set in this process is kept, so a second init does not replace it with the
        // saved one.
        if (null == customId) {
            String saved = prefs(context).getString(CLIENT_ID, null);
            if (null != saved) {
                customId = CryptoManager.getInstance().decryptStringSafe(saved);
            }
        }
    }

    /** The client id sent with every request; empty before registration. */
    public synchronized String getEffectiveId() {
        // Never null, so it can go straight into a header; before registration it is "".
        return null == customId ? "" : customId;
    }

    public synchronized void resetCustomId() {
        customId = null;
        if (null != context) {
            // The context check lets this run before finishInit; then only the in-memory id is
            // cleared.
            prefs(context).edit().remove(CLIENT_ID).commit();
        }
    }

    public synchronized boolean isCustomIdSet() {
        // An empty id counts as unset, just like a null one.
        return !TextUtils.isEmpty(customId);
    }

    public synchronized void setCustomId(String customId) {
        this.customId = customId;
        // commit writes synchronously; if finishInit never ran, context is null and the prefs call
        // throws a NullPointerException.
        prefs(context).edit().putString(CLIENT_ID, CryptoManager.getInstance().encryptString(customId)).commit();
    }

    public String getSdkKey() {
        return sdkKey;
    }

    public void setSdkKey(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    /** The DESede key pair as the server takes it: base64(key) ":" base64(iv). */
    public synchronized String getKeyPairs() {
        return keyPairs;
    }

    /** A fresh 24-byte DESede key and 8-byte iv, handed to CryptoManager. */
    synchronized void generateKeys() {
        SecureRandom random = new SecureRandom();
        byte[] key = new byte[24];
        byte[] iv = new byte[8];
        random.nextBytes(key);
        random.nextBytes(iv);
        CryptoManager.getInstance().setKeys(key, iv);
        // Example: 24 key bytes give 32 Base64 characters and 8 iv bytes give 12, so the string is
        // 45 characters long; NO_WRAP keeps it on one line.
        keyPairs = Base64.encodeToString(key, Base64.NO_WRAP) + ":" + Base64.encodeToString(iv, Base64.NO_WRAP);
    }

    public String getPackageName() {
        // Needs finishInit first, as context is null until then.
        return context.getPackageName();
    }

    /** The device sign: a random id made on first use and kept in SharedPreferences. */
    public String loadCustomData(Context cxt) {
        SharedPreferences prefs = prefs(cxt);
        String sign = prefs.getString("device_sign", null);
        if (null == sign) {
            // Made only when no sign is stored, so every later call returns the same value.
            sign = UUID.randomUUID().toString();
            prefs.edit().putString("device_sign", sign).commit();
        }
        return sign;
    }

    private static SharedPreferences prefs(Context cxt) {
        return cxt.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
