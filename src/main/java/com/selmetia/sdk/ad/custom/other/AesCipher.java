/*
 * Encrypts and decrypts byte arrays with AES under a key made from a string, which setKey must set
 * first. Each encryption carries its own iv in front, so decrypt needs only the key.
 */
package com.selmetia.sdk.ad.custom.other;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding; encrypt puts a fresh 16-byte iv in front of the cipher text.
 */
class AesCipher {
    private static final String ALGORITHM = "AES/CBC/PKCS5Padding";
    private SecretKeySpec key;

    /** The key's UTF-8 bytes (16, 24 or 32 of them). */
    void setKey(String key) {
        // A key whose UTF-8 form is not 16, 24 or 32 bytes is accepted here but makes cipher.init
        // throw; characters outside ASCII take more than one byte each.
        this.key = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
    }

    byte[] encrypt(byte[] data) throws GeneralSecurityException {
        byte[] iv = new byte[16];
        // A new random iv per call, so encrypting the same data twice gives different output.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] sealed = cipher.doFinal(data);
        // Example: 20 bytes of data pad to 32 bytes of cipher text, giving 48 bytes with the iv.
        byte[] out = Arrays.copyOf(iv, 16 + sealed.length);
        System.arraycopy(sealed, 0, out, 16, sealed.length);
        return out;
    }

    byte[] decrypt(byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        // Input shorter than 16 bytes holds no full iv, and the IvParameterSpec constructor
        // throws.
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, 16));
        return cipher.doFinal(data, 16, data.length - 16);
    }
}
