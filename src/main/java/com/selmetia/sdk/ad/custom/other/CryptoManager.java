/*
 * Offers two kinds of encryption from one lazily created instance. Byte arrays go through a
 * DesEdeCipher whose key and IV are set by setKeys. Strings go through a new AesCipher keyed with
 * secretKey on each call, with the cipher text carried as Base64 without line breaks. No method
 * throws: errors are printed and a fallback value is returned.
 */
package com.selmetia.sdk.ad.custom.other;

import android.util.Base64;

public class CryptoManager {

    private static CryptoManager   instance;
    private final String  secretKey = "REPLACE_WITH_YOUR_32_CHAR_AESKEY";
    private DesEdeCipher  cipher    = new DesEdeCipher();

    public static CryptoManager getInstance() {
        if (null == instance) {
            instance = new CryptoManager();
        }

        return instance;
    }

    private CryptoManager() {
    }

    public void setKeys(byte[] key, byte[] iv) {
        try {
            cipher.setKeyAndIv(key, iv);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public byte[] encrypt(byte[] data) {
        // On any failure the input array is returned unchanged, and decrypt uses the same
        // fallback.
        byte[] result = data;
        try {
            result = cipher.encrypt(data);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public byte[] decrypt(byte[] data) {
        byte[] result = data;
        try {
            result = cipher.decrypt(data);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public String encryptString(String data) {
        // encryptString and decryptString fall back to the input. For example, decryptString on
        // text that is not valid Base64 returns that text itself, and a null input comes back as
        // null.
        String result = data;
        try {
            AesCipher cipher = new AesCipher();
            cipher.setKey(secretKey);

            // getBytes and new String use the platform default charset, so both ends must share
            // it.
            result = new String(Base64.encode(cipher.encrypt(data.getBytes()), Base64.NO_WRAP));
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public String decryptString(String data) {
        String result = data;
        try {
            AesCipher cipher = new AesCipher();
            cipher.setKey(secretKey);

            byte[] encrypted = Base64.decode(data.getBytes(), Base64.NO_WRAP);

            result = new String(cipher.decrypt(encrypted));
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public String encryptStringSafe(String data) {
        // The Safe variants start from null instead, so any failure, including bad Base64, yields
        // null rather than the input.
        String result = null;
        try {
            AesCipher cipher = new AesCipher();
            cipher.setKey(secretKey);

            result = new String(Base64.encode(cipher.encrypt(data.getBytes()),
                                              Base64.NO_WRAP));
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public String decryptStringSafe(String data) {
        String result = null;
        try {
            AesCipher cipher = new AesCipher();
            cipher.setKey(secretKey);

            byte[] encrypted = Base64.decode(data.getBytes(), Base64.NO_WRAP);

            result = new String(cipher.decrypt(encrypted));
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
