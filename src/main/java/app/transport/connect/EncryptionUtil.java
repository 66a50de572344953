/*
 * Provides a shared random generator chosen at class load, an HMAC-SHA256 helper that returns
 * Base64 text, and the Base64 encoder it uses. hash runs its input through hmacSha256 and falls
 * back to the Base64 of a random number from secureRandom when that fails.
 */
package app.transport.connect;

import app.cache.transport.TransportCauseException;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionUtil {
    public static Random secureRandom;

    static {
        // Reverse lookup table of the Base64 alphabet; it is built but never read.
        int[] indexes = new int[123];
        for (int i = 0; i < 64; ++i) {
            indexes["ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".charAt(i)] = i;
        }

        // Tries NativePRNG first, then SHA1PRNG, then the platform default SecureRandom, logging a
        // warning or an error at each fallback, so secureRandom is set once the class has loaded.
        try {
            secureRandom = SecureRandom.getInstance("NativePRNG");
        } catch (NoSuchAlgorithmException nativeError) {
            String algorithm = "NativePRNG";
            WhisperLogger.warn("EncryptionUtil", String.format("No random generator algorithm %s available, fall back to %s",algorithm, "SHA1PRNG"), null);
            try {
                secureRandom = SecureRandom.getInstance("SHA1PRNG");
            } catch (NoSuchAlgorithmException e) {
                algorithm = "SHA1PRNG";
                WhisperLogger.error("EncryptionUtil", String.format("No default random generator algorithm %s, security may be compromised", algorithm), null);
                secureRandom = new SecureRandom();
            }
        }
    }

    @Deprecated
    public static String hash(final String input) {

        String hash = null;
        try {
            // The key is constant, so equal inputs give equal hashes; the fallback result differs
            // on every call.
            hash = hmacSha256(input, 0L);

        } catch (TransportCauseException e) {
            hash = toBase64(String.valueOf(secureRandom.nextLong()).getBytes());
        }
        return hash;
    }

    @Deprecated
    public static String hmacSha256(final String message, final long key) throws TransportCauseException {
        // The key is split big-endian into eight bytes, e.g. 0x0102030405060708 becomes 01 02 03
        // 04 05 06 07 08.
        final byte[] secret = {(byte) (key >>> 56), (byte) (key >>> 48), (byte) (key >>> 40), (byte) (key >>> 32),
                               (byte) (key >>> 24), (byte) (key >>> 16), (byte) (key >>> 8), (byte) key};

        final SecretKeySpec signingKey = new SecretKeySpec(secret, "HmacSHA256");
        Mac mac = null;

        try {
            mac = Mac.getInstance("HmacSHA256");
        } catch (NoSuchAlgorithmException e) {
            throw new TransportCauseException(e);
        }

        try {
            mac.init(signingKey);
        } catch (InvalidKeyException e) {
            throw new TransportCauseException(e);
        }

        String[] items = {message};
        for(String item : items) {
            // A null message is skipped, so the result is the MAC of no bytes rather than an
            // exception.
            if(item != null) {
                try {
                    mac.update(item.getBytes("UTF-8"));
                } catch (IllegalStateException e) {
                    throw new TransportCauseException(e);
                } catch (UnsupportedEncodingException e) {
                    throw new TransportCauseException(e);
                }
            }
        }
        return toBase64(mac.doFinal());
    }

    /**
     * Convert binary data to String in Base64 format. {@link UnsupportedEncodingException} shouldn't occur,
     * if it does, returns null.
     * 
     * @param in byte array to encode
     * @return Base64 encoded String
     */
    public static String toBase64(byte[] in) {

        // pad is the number of '=' characters to append: 0, 2 or 1 when the length mod 3 is 0, 1
        // or 2. For a 32-byte digest, pad is 1, the array gets 11*4-1 = 43 slots, and one '=' is
        // appended, giving 44 characters.
        int pad = in.length  % 3;
        pad = (pad == 0) ? 0 : 3 - pad;

        byte[] base64 = new byte[(int)(Math.ceil(in.length / 3.0) * 4) - pad];

        int pos = 0;
        int i = 0;
        // The loop stops while at least one byte remains, so the final 1 to 3 bytes always go
        // through the call below; for 6 bytes the loop runs once and the last 3 bytes go below.
        // Empty input skips the loop and passes a length of 0.
        for(; i < in.length - 3; i += 3, pos += 4) {
            j.a.a.l.a_2.b(in, i, 3, base64, pos);
        }
        j.a.a.l.a_2.b(in, i, in.length - i, base64, pos);

        try {
            return new String(base64, "UTF8") + "==".substring(0, pad);
        } catch (UnsupportedEncodingException e) {
            WhisperLogger.error("EncryptionUtil", e.toString(), null);
            return null;
        }
    }
}
