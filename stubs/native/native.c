/*
 * Stand-in for the app's native library (libnative, loaded by SplashActivity). It hands the API
 * client the server's base URL and the response key, both Base64-encoded as the Java side expects,
 * from the settings SAM_HOST and SAM_KEY, which point the app at the server stand-in on this machine.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static const char ALPHABET[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

static jstring base64_setting(JNIEnv *env, const char *name, const char *fallback) {
    const char *value = getenv(name);
    if (value == NULL || value[0] == '\0') {
        value = fallback;
    }
    size_t length = strlen(value);
    char *out = malloc(4 * ((length + 2) / 3) + 1);
    size_t o = 0;
    for (size_t i = 0; i < length; i += 3) {
        unsigned int n = (unsigned char) value[i] << 16;
        if (i + 1 < length) n |= (unsigned char) value[i + 1] << 8;
        if (i + 2 < length) n |= (unsigned char) value[i + 2];
        out[o++] = ALPHABET[(n >> 18) & 63];
        out[o++] = ALPHABET[(n >> 12) & 63];
        out[o++] = i + 1 < length ? ALPHABET[(n >> 6) & 63] : '=';
        out[o++] = i + 2 < length ? ALPHABET[n & 63] : '=';
    }
    out[o] = '\0';
    jstring result = (*env)->NewStringUTF(env, out);
    free(out);
    return result;
}

JNIEXPORT jstring JNICALL Java_com_teltelio_sat_samproplus_utils_SamClient_getHost(JNIEnv *env, jclass cls) {
    return base64_setting(env, "SAM_HOST", "http://127.0.0.1:8580/");
}

JNIEXPORT jstring JNICALL Java_com_teltelio_sat_samproplus_utils_AESCrypter_getNativeKey(JNIEnv *env, jclass cls) {
    return base64_setting(env, "SAM_KEY", "stand-in-key-000");
}
