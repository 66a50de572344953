/*
 * Builds and caches the single Retrofit instance used for the app's API and wraps its OkHttp
 * client in interceptors. The base URL comes from the native getHost as Base64 text and is decoded
 * on every call. The client gets certificate pins, a disk cache under the app cache directory and
 * three application interceptors. decryptInterceptor replaces each encrypted response body with
 * plaintext before the Gson converter parses it. getRetrofit reads MyApplication.instance, so it
 * must only be called after the application's onCreate.
 */
package com.teltelio.sat.samproplus.utils;

import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import app.network.BaseInterceptor;
import app.network.CertPins;
import app.network.SignatureInterceptor;
import com.google.gson.Gson;

import com.teltelio.sat.samproplus.app.MyApplication;

import android.os.Handler;
import android.os.Looper;

import okhttp3.Cache;
import okhttp3.CertificatePinner;
import okhttp3.Handshake;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.connection.Exchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SamClient {

    /**
     * Null until the first getRetrofit call builds it; every later call returns this same object.
     */
    public static Retrofit retrofit;
    public static final Interceptor baseInterceptor = BaseInterceptor.INSTANCE;
    /**
     * Returns the base URL Base64-encoded; getRetrofit decodes it with Base64.DEFAULT and the
     * platform charset.
     */
    public static native String getHost();
    /**
     * Decrypts each response body as AES-128 in CBC mode with PKCS5 padding, then returns a
     * response carrying the same metadata with only the body swapped.
     */
    public final static Interceptor decryptInterceptor = new Interceptor() {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Response originalResponse = chain.proceed(chain.request());


            ResponseBody responseBody = originalResponse.body();
            Objects.requireNonNull(responseBody);
            // string() reads and consumes the whole body, so the original body can afterwards only
            // be asked for metadata such as its content type.
            String originalBody = responseBody.string();

            String result = AESCrypter.getNativeKey();
            String secret = result;

            // Flag 0 is Base64.DEFAULT; the decoded bytes become the key text using the platform
            // default charset.
            byte[] secretBase64 = Base64.decode(secret, 0);
            String secretKey = new String(secretBase64);
            StringBuilder secretB = new StringBuilder(secretKey);

            String decryptedStr = null;
            try {
                // the key is padded with '0' or cut to exactly 16 characters
                if (secretB.length() < 16) {
                    // For example, a 10-character key gets six '0' characters appended to reach
                    // 16, while a 20-character key keeps only its first 16.
                    int padAmt = 16 - secretB.length();
                    for (int i = 0; i < padAmt; i++) {
                        secretB.append("0");
                    }
                } else if (secretB.length() > 16) {
                    secretB = new StringBuilder(secretB.substring(0, 16));
                }

                // body is base64 of "<base64 ciphertext>:<base64 iv>"
                byte[] encryptedData = Base64.decode(originalBody, Base64.DEFAULT);
                String encDsecIV = new String(encryptedData);
                // tokens[0] is the ciphertext and tokens[1] the IV; a body without ':' makes
                // tokens[1] throw, and that error is wrapped by the catch below.
                String[] tokens = encDsecIV.split(":");

                // In CBC mode the IV must decode to exactly 16 bytes, or cipher.init throws.
                byte[] ivData = Base64.decode(tokens[1], 0);
                IvParameterSpec iv = new IvParameterSpec(ivData);

                // Sixteen ISO-8859-1 characters give a 16-byte key, which selects AES-128.
                SecretKeySpec skeySpec = new SecretKeySpec(secretB.toString().getBytes(StandardCharsets.ISO_8859_1), "AES");
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
                cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

                byte[] decodeValue = Base64.decode(tokens[0], 0);
                byte[] decryptedVal = cipher.doFinal(decodeValue);
                // The plaintext bytes are decoded with the platform default charset.
                decryptedStr = new String(decryptedVal);

            } catch (Exception e) {
                // Every failure, including a bad key, a bad IV, bad padding or malformed Base64,
                // becomes an IOException, so the call fails through OkHttp's normal error path
                // instead of crashing.
                throw new IOException("Unable to decrypt response body", e);
            }

            // Calling body() again is fine after string(): only the content type is read here, to
            // label the new body.
            ResponseBody body = originalResponse.body();
            Objects.requireNonNull(body);
            MediaType contentType = body.contentType();
            Objects.requireNonNull(decryptedStr);
            // ResponseBody.create encodes the string using the charset in contentType, or UTF-8
            // when none is given.
            ResponseBody responseBody1 = ResponseBody.create(contentType, decryptedStr);

            // copy of the original response with the decrypted body
            Request request = originalResponse.request();
            Protocol protocol = originalResponse.protocol();
            int code = originalResponse.code();
            String message = originalResponse.message();
            Handshake handshake = originalResponse.handshake();
            Headers.Builder headerBuilder = originalResponse.headers().newBuilder();
            Response networkResponse = originalResponse.networkResponse();
            Response cacheResponse = originalResponse.cacheResponse();
            Response priorResponse = originalResponse.priorResponse();
            long sentRequestAtMillis = originalResponse.sentRequestAtMillis();
            long receivedResponseAtMillis = originalResponse.receivedResponseAtMillis();
            Exchange exchange = originalResponse.exchange();
            // These checks throw the same messages that Response.Builder.build would for an
            // invalid response.
            if (code < 0) {
                throw new IllegalStateException("code < 0: " + code);
            }
            if (request == null) {
                throw new IllegalStateException("request == null");
            }
            if (protocol == null) {
                throw new IllegalStateException("protocol == null");
            }
            if (message == null) {
                throw new IllegalStateException("message == null");
            }
            Headers headers = headerBuilder.build();
            // All fields of the original response are kept, including headers, timing, cache and
            // network responses and the exchange; only the body is new.
            return new Response(request, protocol, message, code, handshake, headers, responseBody1, networkResponse,
                    cacheResponse, priorResponse, sentRequestAtMillis, receivedResponseAtMillis, exchange);
        }
    };

    /**
     * Lazily builds the shared Retrofit instance. It is not synchronized, and the host string is
     * decoded on every call even when the cached instance is returned.
     */
    public static Retrofit getRetrofit() {
        String baseUrl = getHost();
        byte[] baseUrlBase64 = Base64.decode(baseUrl, Base64.DEFAULT);
        baseUrl = new String(baseUrlBase64);
        if (retrofit == null) {
            ArrayList converterFactories = new ArrayList<>();
            ArrayList callAdapterFactories = new ArrayList<>();

            // Needs MyApplication.instance to be set, otherwise this throws a
            // NullPointerException.
            File httpCacheDirectory = new File(MyApplication.instance.getCacheDir(), "responses");
            // 100 * 1024 * 1024 = 104,857,600 bytes of disk cache.
            Cache cache = new Cache(httpCacheDirectory, 100 * 1024 * 1024);

            OkHttpClient.Builder okHttpClient;
            try {
                okHttpClient = new OkHttpClient.Builder();
                CertificatePinner.Builder certificatePinner = new CertificatePinner.Builder();
                // Connections to each pinned host fail unless its certificate chain contains a key
                // whose SHA-256 hash matches the given pin.
                certificatePinner.add("api.mediaserver.example", "sha256/" + CertPins.serverPin());
                certificatePinner.add("image.tmdb.org", "sha256/dkkdrQXG/soxr05PnqVNAas2Cl7nDyOp2iRkEHQ+wk0=");
                certificatePinner.add("tmdb.org", "sha256/dkkdrQXG/soxr05PnqVNAas2Cl7nDyOp2iRkEHQ+wk0=");
                CertificatePinner build = certificatePinner.build();
                okHttpClient.certificatePinner(build);

                String signature_ = "";
                // GET_SIGNATURES returns the signing certificates, and each pass overwrites
                // signature_, so it ends holding the hash of the last certificate.
                for (Signature sig : MyApplication.instance.getPackageManager().getPackageInfo
                        (MyApplication.instance.getPackageName(), PackageManager.GET_SIGNATURES).signatures) {
                    // "SHA" resolves to SHA-1; its 20-byte digest encodes to 28 Base64 characters
                    // with NO_WRAP.
                    java.security.MessageDigest messageDigest = java.security.MessageDigest.getInstance("SHA");
                    messageDigest.update(sig.toByteArray());
                    signature_ = Base64.encodeToString(messageDigest.digest(), Base64.NO_WRAP);
                }

                // Application interceptors run in the order added: requests pass base, then
                // decrypt, then signature on the way out, and responses return in reverse, so
                // decryptInterceptor sees the body after the signature interceptor has handled it.
                okHttpClient.addInterceptor(baseInterceptor);
                okHttpClient.addInterceptor(decryptInterceptor);
                // The cache sits beneath application interceptors, so it stores the
                // still-encrypted body and decryption runs again on every cached hit.
                okHttpClient.cache(cache);
                okHttpClient.addInterceptor(new SignatureInterceptor(signature_)); // interceptor built from the signing certificate hash
            } catch (Exception e) {
                // Checked failures such as a missing package or unknown digest algorithm are
                // rethrown unchecked, so the first getRetrofit call fails.
                throw new RuntimeException(e);
            }

            OkHttpClient client = okHttpClient.build();
            // HttpUrl.parse returns null for text that is not a valid http or https URL.
            HttpUrl baseUrl_ = HttpUrl.parse(baseUrl);
            if (baseUrl_ == null) {
                throw new IllegalArgumentException("Illegal URL: " + baseUrl);
            }
            if (!"".equals(baseUrl_.pathSegments().get(baseUrl_.pathSegments().size() - 1))) {
                throw new IllegalArgumentException("baseUrl must end in /: " + baseUrl_);
            }
            Gson gson = new Gson();
            converterFactories.add(GsonConverterFactory.create(gson));

            // Retrofit delivers enqueue callbacks through this executor, so they run on the main
            // thread.
            Executor callbackExecutor = new Handler(Looper.getMainLooper())::post;
            retrofit = new Retrofit.Builder().client(client).baseUrl(baseUrl_).addConverterFactory(GsonConverterFactory.create(gson)).callbackExecutor(callbackExecutor).build();
        }

        return retrofit;
    }
}
