/*
 * Returns the MD5 digest of a string as lowercase hexadecimal; a missing MD5 algorithm is rethrown
 * as IllegalStateException.
 */
package com.alravo.core.segment;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public final class Md5Util {
    public static final String md5(String key) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] digestBytes = messageDigest.digest(key.getBytes(f.p.a_2.a));
            StringBuffer sb = new StringBuffer();
            // Each of the 16 digest bytes becomes exactly two hex digits, negative bytes included,
            // so the result is always 32 characters.
            for (byte digestByte : digestBytes) {
                String s = String.format("%02x", Arrays.copyOf(new Object[]{digestByte}, 1));
                sb.append(s);
            }
            String hex = sb.toString();
            return hex;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
