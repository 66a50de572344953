package com.teltelio.sat.samproplus.utils;

import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import app.network.BaseInterceptor;
import app.network.CertPins;
import app.network.SignatureInterceptor;
import c.f.d.i_2;

import com.teltelio.sat.samproplus.app.MyApplication;

import h.a0;
import h.b0;
import h.c0;
import h.e0;
import h.f0;
import h.g0;
import h.h_2;
import h.l0;
import h.m0;
import h.r0.g.c_2;
import h.r0.h.g_2;
import h.y;
import h.z;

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

import l.l_2;
import l.o;

public class SamClient {

    public static o retrofit;
    public static final b0 baseInterceptor = BaseInterceptor.INSTANCE;
    public static native String getHost();
    public final static b0 decryptInterceptor = new b0() {
        @Override
        public l0 a(b0.a_2 chain) throws IOException {
            g_2 realChain = (g_2) chain;
            l0 originalResponse = realChain.a(realChain.f_4);


            m0 responseBody = originalResponse.h_4;
            Objects.requireNonNull(responseBody);
            String originalBody = responseBody.string();

            String result = AESCrypter.getNativeKey();
            String secret = result;

            byte[] secretBase64 = Base64.decode(secret, 0);
            String secretKey = new String(secretBase64);
            StringBuilder secretB = new StringBuilder(secretKey);

            String decryptedStr = null;
            try {
                // the key is padded with '0' or cut to exactly 16 characters
                if (secretB.length() < 16) {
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
                String[] tokens = encDsecIV.split(":");

                byte[] ivData = Base64.decode(tokens[1], 0);
                IvParameterSpec iv = new IvParameterSpec(ivData);

                SecretKeySpec skeySpec = new SecretKeySpec(secretB.toString().getBytes(StandardCharsets.ISO_8859_1), "AES");
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
                cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

                byte[] decodeValue = Base64.decode(tokens[0], 0);
                byte[] decryptedVal = cipher.doFinal(decodeValue);
                decryptedStr = new String(decryptedVal);

            } catch (Exception e) {
                e.printStackTrace();
            }

            m0 body = originalResponse.h_4;
            Objects.requireNonNull(body);
            c0 contentType = body.contentType();
            Objects.requireNonNull(decryptedStr);
            m0 responseBody1 = m0.create(contentType, decryptedStr);

            // copy of the original response with the decrypted body
            g0 request = originalResponse.b;
            f0 protocol = originalResponse.c_4;
            int code = originalResponse.e;
            String message = originalResponse.d;
            y handshake = originalResponse.f_4;
            z.a_2 headerBuilder = originalResponse.g.m();
            l0 networkResponse = originalResponse.i;
            l0 cacheResponse = originalResponse.j;
            l0 priorResponse = originalResponse.k;
            long sentRequestAtMillis = originalResponse.l;
            long receivedResponseAtMillis = originalResponse.m;
            c_2 exchange = originalResponse.n;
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
            z headers = headerBuilder.d();
            return new l0(request, protocol, message, code, handshake, headers, responseBody1, networkResponse,
                    cacheResponse, priorResponse, sentRequestAtMillis, receivedResponseAtMillis, exchange);
        }
    };

    public static o getRetrofit() {
        String baseUrl = getHost();
        byte[] baseUrlBase64 = Base64.decode(baseUrl, Base64.DEFAULT);
        baseUrl = new String(baseUrlBase64);
        if (retrofit == null) {
            l_2 platform = l_2.a;
            ArrayList converterFactories = new ArrayList<>();
            ArrayList callAdapterFactories = new ArrayList<>();
            converterFactories.add(new l.a_2());

            File httpCacheDirectory = new File(MyApplication.instance.getCacheDir(), "responses");
            h.d_2 cache = new h.d_2(httpCacheDirectory, 100 * 1024 * 1024);

            e0.a_2 okHttpClient;
            try {
                okHttpClient = new e0.a_2();
                h_2.a_2 certificatePinner = new h_2.a_2();
                certificatePinner.a("api.mediaserver.example", "sha256/" + CertPins.serverPin());
                certificatePinner.a("image.tmdb.org", "sha256/dkkdrQXG/soxr05PnqVNAas2Cl7nDyOp2iRkEHQ+wk0=");
                certificatePinner.a("tmdb.org", "sha256/dkkdrQXG/soxr05PnqVNAas2Cl7nDyOp2iRkEHQ+wk0=");
                h_2 build = certificatePinner.b();
                if (!f.m.b.d_2.a(build, okHttpClient.v)) {
                    okHttpClient.D = null;
                }
                okHttpClient.v = build;

                String signature_ = "";
                for (Signature sig : MyApplication.instance.getPackageManager().getPackageInfo
                        (MyApplication.instance.getPackageName(), PackageManager.GET_SIGNATURES).signatures) {
                    java.security.MessageDigest messageDigest = java.security.MessageDigest.getInstance("SHA");
                    messageDigest.update(sig.toByteArray());
                    signature_ = Base64.encodeToString(messageDigest.digest(), Base64.NO_WRAP);
                }

                okHttpClient.a(baseInterceptor);
                okHttpClient.a(decryptInterceptor);
                okHttpClient.k = cache;
                okHttpClient.a(new SignatureInterceptor(signature_)); // interceptor built from the signing certificate hash
            } catch (Exception e) {
                throw new RuntimeException(e);
            }

            e0 client = new e0(okHttpClient);
            a0 baseUrl_ = h.a0.h(baseUrl);
            if (baseUrl_ == null) {
                throw new IllegalArgumentException("Illegal URL: " + baseUrl);
            }
            if (!"".equals(baseUrl_.g.get(baseUrl_.g.size() - 1))) {
                throw new IllegalArgumentException("baseUrl must end in /: " + baseUrl_);
            }
            i_2 gson = new i_2();
            converterFactories.add(new l.r.a.a_2(gson));

            Executor callbackExecutor = platform.b();
            List callAdapterFactories_ = new ArrayList<>(callAdapterFactories);
            callAdapterFactories_.add(platform.a(callbackExecutor));
            List converters = new ArrayList<>(converterFactories);
            retrofit = new o(client, baseUrl_, converters, callAdapterFactories_, callbackExecutor, false);
        }

        return retrofit;
    }
}
