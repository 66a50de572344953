package app.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Sends the hash of the app's signing certificate with every API request.
 */
public final class SignatureInterceptor implements Interceptor {
    public final String signature;

    public SignatureInterceptor(String signature) {
        this.signature = signature;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder().header("X-Signature", signature).build());
    }
}
