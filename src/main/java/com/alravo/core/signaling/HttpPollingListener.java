/*
 * Passes polling events on to the SignalListener of a WsSignaling, so the fallback looks like the
 * websocket to callers. Each polled array is split into single JSON objects tagged with the
 * signaling's name. Error and close events are ignored while the websocket is connected.
 */
package com.alravo.core.signaling;

import c.k.a.i_2;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.alravo.core.utils.CoreUtils;

public final class HttpPollingListener implements PollingListener {
    public final WsSignaling wsSignaling;

    public HttpPollingListener(WsSignaling wsSignaling) {
        this.wsSignaling = wsSignaling;
    }

    @Override
    public void onOpen(int ver) {
        i_2.c("http polling opened");
        SignalListener listener = wsSignaling.listener;
        if (listener != null) {
            listener.onOpen();
        }
    }

    @Override
    public void onMessage(JsonArray msgs) {
        WsSignaling signaling = wsSignaling;
        SignalListener listener = signaling.listener;
        if (listener != null) {
            for (JsonElement msg : msgs) {
                listener.onMessage(msg.getAsJsonObject(), signaling.name);
            }
        }
    }

    @Override
    public void onError(Exception e) {
        // A polling error while the websocket is up must not report the signaling as closed, since
        // messages still flow over the websocket.
        if (wsSignaling.wsManager.isWsConnected()) {
            return;
        }
        // PollingStartCallback passes null when the start body does not parse, so nothing is
        // traced then.
        if (e != null) {
            i_2.b(CoreUtils.stackTraceToString(e));
        }
        SignalListener listener = wsSignaling.listener;
        if (listener != null) {
            listener.onClose();
        }
    }

    @Override
    public void onClose() {
        if (wsSignaling.wsManager.isWsConnected()) {
            return;
        }
        SignalListener listener = wsSignaling.listener;
        if (listener != null) {
            listener.onClose();
        }
    }
}
