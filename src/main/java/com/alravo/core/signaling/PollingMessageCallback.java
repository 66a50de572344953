/*
 * Handles each long-poll result. A response resets the retry count, issues the next poll at once
 * and hands the body, parsed as a JSON array, to the listener. A failure retries the poll until
 * the retry limit is passed, then marks polling disconnected and reports the error.
 */
package com.alravo.core.signaling;

import com.google.gson.JsonArray;
import com.alravo.core.utils.JsonParser;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class PollingMessageCallback implements Callback {
    public final HttpPolling polling;

    public PollingMessageCallback(HttpPolling polling) {
        this.polling = polling;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Cancellation comes from HttpPolling.close and is not a failure to retry.
        if (call.isCanceled()) {
            return;
        }
        if (polling.connected) {
            // retryCount goes from 0 to 4 over four retries, so the fifth consecutive failure,
            // seen with retryCount 4, ends polling.
            if (polling.retryCount <= 3) {
                polling.retryCount++;
                HttpPolling.startPolling(polling);
            } else {
                polling.connected = false;
                PollingListener listener = polling.listener;
                if (listener != null) {
                    listener.onError(e);
                }
            }
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        polling.retryCount = 0;
        // The next poll is issued before this body is read, so the server has a waiting request
        // while this batch is handled.
        HttpPolling.startPolling(polling);
        ResponseBody body = response.body();
        if (body != null) {
            JsonArray msgs;
            try {
                msgs = JsonParser.instance.fromJson(body.string(), JsonArray.class);
            } catch (RuntimeException e) {
                // A body that is not a message array is dropped; the next poll is already running.
                msgs = null;
            }
            if (msgs != null) {
                PollingListener listener = polling.listener;
                if (listener != null) {
                    listener.onMessage(msgs);
                }
            }
        }
    }
}
