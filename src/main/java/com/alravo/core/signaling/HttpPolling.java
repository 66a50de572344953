/*
 * Provides an HTTP long-polling channel that stands in for the websocket. A start request, handled
 * by PollingStartCallback, sets connected and triggers startPolling. Each poll response handled by
 * PollingMessageCallback issues the next GET. Outgoing messages gather in pendingMessages and
 * sendPending posts them as one JSON array, while the sending flag tells callers a batch is in
 * flight. close sets closed so no further polls are issued, cancels the current poll and notifies
 * the listener.
 */
package com.alravo.core.signaling;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.alravo.core.utils.HttpClientBase;
import com.alravo.core.utils.JsonParser;
import com.alravo.core.utils.JsonUtils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class HttpPolling {
    /**
     * Set by PollingStartCallback on a successful start and cleared by close or when poll retries
     * run out; WsSignaling routes outgoing messages by it.
     */
    public volatile boolean connected;
    /**
     * Stops startPolling from issuing polls; WsSignaling clears it before each new start request.
     */
    public volatile boolean closed;
    /**
     * Counts consecutive failed polls; any poll response resets it to 0.
     */
    public int retryCount;
    public volatile boolean sending;
    public PollingListener listener;
    public Call activeCall;
    public final ConcurrentLinkedQueue<Map<String, Object>> pendingMessages;
    public String httpAddr;
    public final OkHttpClient httpClient;

    public HttpPolling(String addr) {
        pendingMessages = new ConcurrentLinkedQueue<>();
        // Only the leading "wss" or "ws" scheme text is swapped; the host and path stay as given.
        httpAddr = addr.startsWith("wss")
                ? addr.replaceFirst("^wss", "https")
                : addr.replaceFirst("^ws", "http");
        // Zero timeouts remove OkHttp's limits so a long poll can wait on the server indefinitely;
        // OkHttp's own retries are off so failures reach PollingMessageCallback's retry count.
        httpClient = HttpClientBase.Companion.getClient().newBuilder()
                .callTimeout(0L, TimeUnit.MILLISECONDS)
                .readTimeout(0L, TimeUnit.MILLISECONDS)
                .connectTimeout(0L, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(false)
                .build();
    }

    /**
     * start appends "&hello" for the opening request; send makes a POST carrying json, otherwise
     * the request stays a GET, as each long poll is.
     */
    public final Request buildRequest(boolean start, boolean send, String json) {
        String url = start ? httpAddr + "&hello" : httpAddr;
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        if (send) {
            builder.post(RequestBody.create(MediaType.get("application/json; charset=utf-8"), json));
        }
        return builder.build();
    }

    // Sends all queued messages as one JSON array; messages queued meanwhile go out after the response.
    public final void sendPending() {
        JsonArray array = new JsonArray();
        for (Map<String, Object> msg : pendingMessages) {
            JsonElement jsonElement = JsonParser.gson.toJsonTree(msg);
            array.add(jsonElement);
        }
        // After a failed POST the flag is reset, and whatever is queued waits for the next
        // sendMessage call.
        sending = true;
        pendingMessages.clear();
        Call res = httpClient.newCall(buildRequest(false, true, JsonUtils.toJson(array)));
        FirebasePerfOkHttpClient.enqueue(res, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sending = false;
                call.isCanceled();
            }

            @Override
            public void onResponse(Call call, Response response) {
                sending = false;
                if (!pendingMessages.isEmpty()) {
                    sendPending();
                }
            }
        });
    }

    // Issues the next long-poll request unless polling was closed.
    public static final void startPolling(HttpPolling polling) {
        if (!polling.closed) {
            Call res = polling.httpClient.newCall(polling.buildRequest(false, false, ""));
            FirebasePerfOkHttpClient.enqueue(res, new PollingMessageCallback(polling));
            polling.activeCall = res;
        }
    }

    public final void close() {
        // Only acts while connected, so a second call does nothing.
        if (connected) {
            closed = true;
            connected = false;
            Call call = activeCall;
            if (call != null) {
                // The cancelled poll makes PollingMessageCallback.onFailure return early instead
                // of retrying.
                call.cancel();
            }
            PollingListener listener = this.listener;
            if (listener != null) {
                listener.onClose();
            }
        }
    }
}
