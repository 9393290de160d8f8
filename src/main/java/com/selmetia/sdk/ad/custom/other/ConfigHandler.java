/*
 * Maps the outcomes of the registration reply onto CustomAdManager: the client id is stored, a
 * server-sent SDK key replaces the held one, a refused key pair is regenerated, and errors are
 * logged with their status code and message.
 */
package com.selmetia.sdk.ad.custom.other;

import android.content.Context;

import com.selmetia.sdk.other.LogUtil;

/**
 * Applies the server's replies to registration (command 101).
 */
class ConfigHandler {

    static void applyConfig(Context cxt, InitRequest info) {
        // setCustomId also saves the id encrypted in SharedPreferences, so
        // CustomAdManager.finishInit must have set its context first.
        CustomAdManager.getInstance().setCustomId(info.clientId);
    }

    /** The server refused our SDK key and sent its own. */
    static void applyKeys(Context cxt, InitRequest info) {
        // Held in memory only, as CustomAdManager does not save the SDK key; a new process starts
        // again from the default key.
        CustomAdManager.getInstance().setSdkKey(info.publicKey);
    }

    /** The server could not use our key pair: make a fresh one. */
    static void reapplySdkKey(Context cxt, ApiResponse response) {
        // Also replaces the key pair string sent to the server and the keys given to
        // CryptoManager.
        CustomAdManager.getInstance().generateKeys();
    }

    static void handlePlatformError(Context cxt, ApiResponse response) {
        LogUtil.logError("ConfigHandler", response.status.code, response.message);
    }

    static void handleRequestError(Context cxt, ApiResponse response) {
        LogUtil.logError("ConfigHandler", response.status.code, response.message);
    }
}
