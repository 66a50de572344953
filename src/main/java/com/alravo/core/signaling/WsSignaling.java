/*
 * Implements signaling over a websocket managed by WsManager, with HTTP long polling as a
 * fallback. The websocket reconnects by itself. A failure other than a SocketException starts
 * polling and reports the first error to the global exception listener, and polling is closed when
 * the websocket opens again. Incoming text frames and polled messages reach the SignalListener as
 * JSON objects tagged with this channel's name, except the server's close and version actions.
 * Outgoing messages go through sendMessage, which prefers polling while it is connected.
 */
package com.alravo.core.signaling;

import android.content.Context;

import c.k.a.i_2;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.JsonObject;
import com.alravo.core.logger.DebugLogger;
import com.alravo.core.p2p.EngineExceptionListener;
import com.alravo.core.tracking.PeerTracker;
import com.alravo.core.utils.CoreUtils;
import com.alravo.core.utils.EngineException;
import com.alravo.core.utils.GlobalInstance;
import com.alravo.core.utils.HttpClientBase;
import com.alravo.core.utils.JsonUtils;
import com.alravo.core.utils.WsManager;

import java.net.SocketException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okio.ByteString;

public final class WsSignaling implements Signaling {
    /**
     * Receives events from both transports; destroy clears it before closing so teardown sends no
     * close event.
     */
    public SignalListener listener;
    /**
     * Set on the first reported websocket failure and never cleared in this class, so the global
     * listener hears of at most one failure per instance.
     */
    public boolean errorReported;
    public final String name;
    public final HttpPolling polling;
    public final WsManager.Client wsManager;

    public WsSignaling(String addr, int heartbeat, String name) {
        this.name = name;
        this.polling = new HttpPolling(addr);
        if (DebugLogger.isEnabled()) {
            i_2.a("websocket " + getName() + " addr\uff1a" + addr);
        }
        // Math.random() * 45 + 15 lies in [15, 60) and truncation gives 15 to 59 seconds; for
        // example 0.5 gives 37.5, truncated to 37, passed as 37000 ms.
        int hb = (int) (Math.random() * 45 + 15);
        // heartbeat sets the ping interval in seconds; unlike the polling client, OkHttp may retry
        // failed connections here.
        OkHttpClient wsClient = HttpClientBase.Companion.getClient().newBuilder()
                .pingInterval(heartbeat, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
        Context context = PeerTracker.Companion.getContext();
        wsManager = new WsManager.Client.Builder(context)
                .url(addr)
                .reconnect(true)
                .reconnectInterval(hb * 1000)
                .backoffMultiplier(1.3)
                .client(wsClient)
                .build();
        wsManager.setListener(new WsManager.Listener() {
            @Override
            public void onOpen(Response response) {
                i_2.c(WsSignaling.this.name + " signal connection opened");
                // Only a fresh connection with no active polling calls the listener's onOpen;
                // otherwise the polling fallback is shut down.
                if (polling.connected) {
                    polling.close();
                } else {
                    SignalListener listener = WsSignaling.this.listener;
                    if (listener != null) {
                        listener.onOpen();
                    }
                }
            }

            @Override
            public void onReconnect() {
                i_2.e(WsSignaling.this.name + " signal reconnect");
            }

            @Override
            public void onBytes(ByteString bytes) {
            }

            @Override
            public void onClosed(int code, String reason) {
                i_2.c(WsSignaling.this.name + " signal ws connection closed, code:" + code + ", reason:" + reason);
                // Codes 4000 to 4999, the WebSocket standard's application range, close the whole
                // signaling; for example 4001 calls close() while 1000 only calls
                // listener.onClose().
                if (code < 5000 && code >= 4000) {
                    close();
                } else {
                    SignalListener listener = WsSignaling.this.listener;
                    if (listener != null) {
                        listener.onClose();
                    }
                }
            }

            @Override
            public void onText(String text) {
                try {
                    JsonObject msg = JsonUtils.parseObject(text);
                    String action = JsonUtils.getString(msg, "action");
                    if (action == null) {
                        return;
                    }
                    if (action.equals("close")) {
                        // A server close request shuts down the websocket and polling the same way
                        // as a 4000-range close code.
                        close();
                        i_2.e("server close signal " + WsSignaling.this.name + " reason "
                                + JsonUtils.getString(msg, "reason"));
                        return;
                    }
                    if (action.equals("ver")) {
                        // The server version is read but not used.
                        JsonUtils.getInt(msg, "ver");
                        return;
                    }
                    SignalListener listener = WsSignaling.this.listener;
                    if (listener != null) {
                        listener.onMessage(msg, WsSignaling.this.name);
                    }
                } catch (Exception e) {
                    i_2.b(CoreUtils.stackTraceToString(e));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                i_2.e(WsSignaling.this.name + " signal ws connection failed, reason: " + t.getMessage());
                // Socket exceptions neither start polling nor reach the exception listener.
                if (t instanceof SocketException) {
                    return;
                }
                // Fall back to HTTP long polling while the websocket is down.
                if (!polling.connected) {
                    i_2.c("start polling");
                    HttpPolling httpPolling = polling;
                    // Cleared so the poll loop started by this request can run after an earlier
                    // close.
                    httpPolling.closed = false;
                    StartPollingAction onStarted = new StartPollingAction(httpPolling);
                    // Opening request: a POST with an empty body to the address plus "&hello",
                    // handled by PollingStartCallback.
                    FirebasePerfOkHttpClient.enqueue(
                            httpPolling.httpClient.newCall(httpPolling.buildRequest(true, true, "")),
                            new PollingStartCallback(httpPolling, onStarted));
                    polling.listener = new HttpPollingListener(WsSignaling.this);
                }
                if (!errorReported) {
                    GlobalInstance instance = GlobalInstance.Companion.getInstance();
                    EngineException e = new EngineException(t);
                    EngineExceptionListener exceptionListener = instance.exceptionListener;
                    if (exceptionListener != null) {
                        exceptionListener.onSignalException(e);
                    }
                    errorReported = true;
                }
            }
        });
    }

    // Uses the polling channel when it is active, otherwise the websocket.
    @SuppressWarnings("unchecked")
    public final void sendMessage(Map<String, ? extends Object> map) {
        // While polling is connected, messages join the batch queue and a POST starts only if none
        // is in flight; otherwise an open websocket carries them, and with neither channel up they
        // are dropped.
        if (polling.connected) {
            polling.pendingMessages.add((Map<String, Object>) map);
            if (!polling.sending) {
                polling.sendPending();
            }
        } else if (wsManager.isWsConnected()) {
            String json = JsonUtils.toJson(map);
            wsManager.sendMessage(json);
        }
    }

    @Override
    public void connect() {
        wsManager.startConnect();
    }

    @Override
    public void close() {
        // Returns at once when the websocket is disconnected and polling is down.
        if (isClosed()) {
            return;
        }
        wsManager.stopConnect();
        polling.close();
    }

    // Websocket status: -1 disconnected, 0 connecting, 1 connected.
    @Override
    public void reconnect() {
        // Connects only when the status is neither 1 nor 0, that is -1, leaving a connected or
        // connecting socket alone.
        int status;
        synchronized (wsManager) {
            status = wsManager.status;
        }
        if (status != 1) {
            int currentStatus;
            synchronized (wsManager) {
                currentStatus = wsManager.status;
            }
            if (currentStatus != 0) {
                wsManager.startConnect();
                return;
            }
        }
    }

    @Override
    public boolean isOpen() {
        // Open when either transport is up: polling connected, or websocket status 1.
        boolean open = true;
        if (!polling.connected) {
            int status;
            synchronized (wsManager) {
                status = wsManager.status;
            }
            if (status != 1) {
                open = false;
            }
        }
        return open;
    }

    @Override
    public boolean isBackupConnected() {
        // No backup channel is reported, even while polling is connected.
        return false;
    }

    @Override
    public boolean isClosed() {
        int status;
        synchronized (wsManager) {
            status = wsManager.status;
        }
        // A connecting socket (status 0) or connected polling counts as not closed.
        return status == -1 && !polling.connected;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void sendSignal(String toPeerId, JsonObject data, String type) {
        // The LinkedHashMap keeps insertion order, which sets the key order of the JSON sent.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("to_peer_id", toPeerId);
        map.put("action", "signal");
        map.put("data", data);
        sendMessage(map);
    }

    @Override
    public void sendReject(String id, String msg, boolean fatal, String hash) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("action", "reject");
        map.put("to_peer_id", id);
        // fatal and reason are only added when set, so a non-fatal reject with a null message
        // carries just action and to_peer_id.
        if (fatal) {
            map.put("fatal", Boolean.TRUE);
        }
        if (msg != null) {
            map.put("reason", msg);
        }
        sendMessage(map);
    }

    @Override
    public void destroy() {
        // Cleared first so the close below, which reaches HttpPollingListener.onClose, notifies no
        // one.
        listener = null;
        close();
        // Does nothing if polling is no longer connected; afterwards the polling listener is
        // detached.
        polling.close();
        polling.listener = null;
    }

    @Override
    public void setListener(SignalListener listener) {
        this.listener = listener;
    }
}
