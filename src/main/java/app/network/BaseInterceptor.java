package app.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * First interceptor of the API client: asks the server for JSON.
 */
public final class BaseInterceptor implements Interceptor {
    public static final BaseInterceptor INSTANCE = new BaseInterceptor();

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder().header("Accept", "application/json").build());
    }
}
