package com.google.firebase.perf.network;

/*
 * Stand-in for Firebase Performance's OkHttp wrapper (not served by the registries here): runs the
 * call as it is, without recording metrics.
 */
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class FirebasePerfOkHttpClient {
    public static Response execute(Call call) throws IOException {
        return call.execute();
    }

    public static void enqueue(Call call, Callback callback) {
        call.enqueue(callback);
    }
}
