/*
 * Handles the result of a peers HTTP request for a PeerTracker. On a response to a running tracker
 * it zeroes the three traffic counters, and on status 200 it parses the body and passes the result
 * to PeerTracker.handlePeersResponse. Failures are logged and also zero the counters, unless the
 * call.p() check is true.
 */
package com.alravo.core.tracking;

import c.f.d.q;
import c.k.a.i_2;

import com.alravo.core.logger.DebugLogger;
import com.alravo.core.utils.CoreUtils;
import com.alravo.core.utils.JsonParser;

import h.l0;
import h.m0;

import java.io.IOException;

public final class PeersResponseCallback implements h.g_2 {
    public final PeerTracker tracker;

    @Override
    public void onResponse(h.f_2 call, l0 response) {
        f.m.b.d_2.d(call, "call");
        f.m.b.d_2.d(response, "response");
        // A stopped tracker returns before its counters are touched, so its stats stay as they
        // were.
        if (this.tracker.stopped) {
            return;
        }
        TrafficStats stats = this.tracker.getStats();
        // The counters are cleared before the status check, so a non-200 reply still zeroes them.
        stats.httpDownloaded = 0;
        stats.p2pDownloaded = 0;
        stats.p2pUploaded = 0;
        if (response.e != 200) {
            return;
        }
        try {
            m0 body = response.h_4;
            f.m.b.d_2.b(body);
            String string = body.string();
            f.m.b.d_2.c(string, "response.body()!!.string()");
            q json = JsonParser.instance.fromJson(string, q.class);
            // JsonParser.fromJson returns null instead of throwing on a body it can't parse, so
            // such a body ends here without a log entry.
            if (json == null) {
                return;
            }
            if (DebugLogger.isDebugEnabled()) {
                i_2.a.a(json);
            }
            PeerTracker.handlePeersResponse(this.tracker, json);
        } catch (Exception e) {
            i_2.b(CoreUtils.stackTraceToString(e));
        }
    }

    public PeersResponseCallback(PeerTracker peerTracker) {
        this.tracker = peerTracker;
    }

    @Override
    public void onFailure(h.f_2 call, IOException e) {
        f.m.b.d_2.d(call, "call");
        f.m.b.d_2.d(e, "e");
        // When this check is true the failure is dropped without logging and without resetting the
        // counters.
        if (call.p()) {
            return;
        }
        i_2.b("doPeersReq fail", e.getMessage());
        TrafficStats stats = this.tracker.getStats();
        stats.httpDownloaded = 0;
        stats.p2pDownloaded = 0;
        stats.p2pUploaded = 0;
    }
}
