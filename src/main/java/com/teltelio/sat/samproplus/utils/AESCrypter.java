/*
 * Exposes a JNI-backed key source used by SamClient to decrypt API responses.
 */
package com.teltelio.sat.samproplus.utils;

public class AESCrypter {

    /**
     * Implemented in native code, so the library that provides it must already be loaded when this
     * runs; SamClient treats the result as Base64 text.
     */
    public static native String getNativeKey();

    public AESCrypter() {
    }
}
