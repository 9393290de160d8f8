/*
 * Encrypts and decrypts byte arrays with triple DES in CBC mode under one key and iv, which
 * setKeyAndIv must set first.
 */
package com.selmetia.sdk.ad.custom.other;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * DESede/CBC/PKCS5Padding with a 24-byte key and an 8-byte iv.
 */
class DesEdeCipher {
    private SecretKeySpec key;
    private IvParameterSpec iv;

    void setKeyAndIv(byte[] key, byte[] iv) {
        this.key = new SecretKeySpec(key, "DESede");
        this.iv = new IvParameterSpec(iv);
    }

    byte[] encrypt(byte[] data) throws GeneralSecurityException {
        return run(Cipher.ENCRYPT_MODE, data);
    }

    byte[] decrypt(byte[] data) throws GeneralSecurityException {
        return run(Cipher.DECRYPT_MODE, data);
    }

    private byte[] run(int mode, byte[] data) throws GeneralSecurityException {
        // A new Cipher per call, so calls share no cipher state while using the same key and iv;
        // for example, 10 bytes of data pad to 16 bytes of output.
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(mode, key, iv);
        return cipher.doFinal(data);
    }
}
