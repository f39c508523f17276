/*
 * Returns the MD5 of the string's UTF-8 bytes as 32 lowercase hex characters; %032x restores the
 * leading zeros BigInteger drops, so a digest starting 0x0a still begins "0a". A missing algorithm
 * is rethrown unchecked.
 */
package com.cyrero.utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    public static String strToMD5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
