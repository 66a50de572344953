/*
 * Handles the response to the opening polling request. A transport failure or non-2xx status marks
 * polling closed and reports an error. Success marks it connected, starts the poll loop through
 * onStarted and passes the server's "ver" field to onOpen.
 */
package com.alravo.core.signaling;

import com.google.gson.JsonObject;
import com.alravo.core.utils.JsonParser;
import com.alravo.core.utils.JsonUtils;

import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class PollingStartCallback implements Callback {
    public final HttpPolling polling;
    public final Function0<Unit> onStarted;

    public PollingStartCallback(HttpPolling polling, Function0<Unit> onStarted) {
        this.polling = polling;
        this.onStarted = onStarted;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Set before the cancel check, so even a cancelled start leaves no polls to be issued.
        polling.closed = true;
        if (call.isCanceled()) {
            return;
        }
        PollingListener listener = polling.listener;
        if (listener != null) {
            listener.onError(e);
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (!response.isSuccessful()) {
            // isSuccessful covers codes 200 to 299; for example a 503 is reported as an
            // IOException with message "HTTP 503".
            response.close();
            polling.closed = true;
            PollingListener listener = polling.listener;
            if (listener != null) {
                listener.onError(new IOException("HTTP " + response.code()));
            }
            return;
        }
        polling.connected = true;
        // The loop starts before the body is read, so polling runs even when the body then fails
        // to parse into an object.
        onStarted.invoke();
        String json = response.body().string();
        JsonObject msgObject = JsonParser.instance.fromJson(json, JsonObject.class);
        if (msgObject == null) {
            PollingListener listener = polling.listener;
            if (listener != null) {
                listener.onError(null);
            }
            return;
        }
        PollingListener listener = polling.listener;
        if (listener != null) {
            listener.onOpen(JsonUtils.getInt(msgObject, "ver"));
        }
    }
}
