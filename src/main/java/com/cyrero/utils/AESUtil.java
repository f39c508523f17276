/*
 * Encrypts and decrypts strings with AES for the socket exchanges, carrying ciphertext as Base64
 * without line breaks so it fits on one line of text. Both methods build a fresh Cipher on each
 * call from the key's UTF-8 bytes, which must be 16, 24 or 32 bytes long. They return null instead
 * of throwing on any failure, so callers must check for null.
 */
package com.cyrero.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {

    private static Cipher cipher(int mode, String key) throws Exception {
        // No IV is used in this mode, so the key alone is enough to reverse the operation.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }

    public static String encrypt(String plain, String key) {
        try {
            byte[] data = cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    public static String decrypt(String cipherText, String key) {
        try {
            // Bad Base64, a wrong key or bad padding all throw inside the try and come back as
            // null.
            byte[] data = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(cipherText, Base64.NO_WRAP));
            return new String(data, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
