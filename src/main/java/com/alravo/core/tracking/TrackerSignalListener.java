/*
 * Connects signaling events to a PeerTracker. On open it marks the server as connected, posts a
 * connected notice to the main handler and starts peer connections. On close it posts a
 * disconnected notice. Messages that carry a sender id go to handleSignal or handleReject
 * according to their action field.
 */
package com.alravo.core.tracking;

import c.f.d.q;

import com.alravo.core.p2p.P2pStatisticsListener;
import com.alravo.core.signaling.SignalListener;
import com.alravo.core.utils.JsonUtils;

public final class TrackerSignalListener implements SignalListener {
    public final PeerTracker tracker;

    public TrackerSignalListener(PeerTracker peerTracker) {
        this.tracker = peerTracker;
    }

    public static final void notifyServerDisconnected(PeerTracker peerTracker) {
        f.m.b.d_2.d(peerTracker, "this$0");
        // The listener is read when the posted task runs, not when it is posted; if it is null, no
        // notice is sent.
        P2pStatisticsListener p2pStatisticsListener = peerTracker.statsListener;
        if (p2pStatisticsListener != null) {
            p2pStatisticsListener.onServerConnected(false);
        }
    }

    public static final void notifyServerConnected(PeerTracker peerTracker) {
        f.m.b.d_2.d(peerTracker, "this$0");
        P2pStatisticsListener p2pStatisticsListener = peerTracker.statsListener;
        if (p2pStatisticsListener != null) {
            p2pStatisticsListener.onServerConnected(true);
        }
    }

    @Override
    public void onClose() {
        PeerTracker.mainHandler.post(() -> notifyServerDisconnected(this.tracker));
    }

    @Override
    public void onMessage(q msg, String extra) {
        f.m.b.d_2.d(msg, "msg");
        String action = JsonUtils.getString(msg, "action");
        String fromPeerId = JsonUtils.getString(msg, "from_peer_id");
        // The sender comes from from_peer_id and falls back to from; a message with neither is
        // dropped, whatever its action.
        if (fromPeerId == null) {
            fromPeerId = JsonUtils.getString(msg, "from");
            if (fromPeerId == null) {
                return;
            }
        }
        // Actions other than signal and reject are ignored.
        if (f.m.b.d_2.a(action, "signal")) {
            this.tracker.handleSignal(fromPeerId, msg.w("data"), null, extra);
        } else if (f.m.b.d_2.a(action, "reject")) {
            // A missing fatal member reads as false and a missing reason as null.
            this.tracker.handleReject(fromPeerId, JsonUtils.getString(msg, "reason"), JsonUtils.getBoolean(msg, "fatal"));
        }
    }

    @Override
    public void onOpen() {
        // The flag is set on the calling thread before peers are connected, while the listener
        // notice is deferred to the main handler.
        this.tracker.serverConnected = true;
        PeerTracker.mainHandler.post(() -> notifyServerConnected(this.tracker));
        PeerTracker.connectPeers$default(this.tracker, 0, 1, null);
    }
}
