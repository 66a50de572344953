/*
 * Returns the outcome of an HTTP segment load started by HlsScheduler.loadFromHttp to the
 * scheduler. A full payload that passes validation is stored, handed to the waiting loadSegment
 * through DownloadCache, and announced to peers as complete. A streamed response is handed over
 * before its body is read and announced as forward-partial, so peers can join its SegmentBuffer. A
 * failure records the status code and still puts the segment into DownloadCache, so the waiter
 * returns.
 */
package com.alravo.core.hls;

import c.k.a.i_2;

import com.alravo.core.download.DownloadCache;
import com.alravo.core.logger.DebugLogger;
import com.alravo.core.segment.SegmentBase;
import com.alravo.core.segment.SegmentBuffer;
import com.alravo.core.segment.SegmentKeys;
import com.alravo.core.segment.SegmentLoaderCallback;
import com.alravo.core.segment.SegmentState;
import com.alravo.core.tracking.PeerTracker;
import com.alravo.core.utils.CoreUtils;

import java.io.InputStream;

public final class HlsSegmentLoaderCallback implements SegmentLoaderCallback {
    public final SegmentBase segment;
    public final HlsScheduler scheduler;
    public final long sn;
    public final int level;
    public final String segId;

    @Override
    public void onResponse(byte[] httpPayload, String contentType) {
        segment.setContentType(contentType);
        if (DebugLogger.isEnabled()) {
            i_2.a("receive ts from http size " + httpPayload.length + " SN " + sn + " level " + level + " segId " + segId);
        }
        boolean isBufferReady = CoreUtils.isValidSegment(contentType, httpPayload.length);
        if (isBufferReady) {
            segment.setBuffer(httpPayload);
            scheduler.snToSegId.put(this.segment.getSN(), segId);
            if (!scheduler.segmentManager.contains(segment.getSegId())) {
                synchronized (scheduler.lock) {
                    scheduler.segmentManager.put(segId, segment);
                }
            }
        }
        if (!scheduler.cacheSegments) {
            DownloadCache.Companion.put(segId, segment);
        }
        var segKey = SegmentKeys.of(sn, level);
        // Both entries are removed once the body is complete, so later peer requests are served
        // from the store rather than from the stream buffer.
        scheduler.segmentBuffers.remove(segKey);
        scheduler.synthesizers.remove(segKey);
        if (!isBufferReady) {
            i_2.b("loaded segment contentType is " + contentType + " size " + httpPayload.length);
            return;
        }

        // Segments already held are not announced or counted again.
        if (SegmentTracker.contains$default(scheduler.peerSegmentMap, segment.getSN(), segment.getLevel(), null, 4, null)) {
            return;
        }
        scheduler.lastCacheHitSn = segment.getSN();
        // Announced before markSegmentComplete, because notifyAllPeers skips states already
        // present in peerSegmentMap.
        scheduler.notifyAllPeers(segment.getSN(), segId, segment.getLevel(), SegmentState.COMPLETE);
        scheduler.markSegmentComplete(segment.getSN(), segment.getLevel(), segId);
        scheduler.recordHttpBytes(httpPayload.length);
    }

    @Override
    public void onFailure(String segId, int statusCode, boolean downloadTimeout) {
        i_2.b("failed to request ts from " + segment.getSegId());
        scheduler.segmentBuffers.remove(SegmentKeys.of(sn, level));
        segment.setStatusCode(statusCode);
        DownloadCache.Companion.put(segId, segment);
    }

    @Override
    public void onResponseStream(InputStream stream, String contentType, long contentLength, SegmentBuffer buffer) {
        segment.setStream(stream);
        segment.setContentType(contentType);
        segment.setContentLength(contentLength);
        DownloadCache.Companion.put(segId, segment);
        if (buffer != null) {
            var segKey = SegmentKeys.of(sn, level);
            scheduler.segmentBuffers.put(segKey, buffer);
        }
        if (!PeerTracker.cellularNet) {
            scheduler.notifyAllPeers(segment.getSN(), segId, segment.getLevel(), SegmentState.PARTIAL_FORWARD);
        }
    }

    public HlsSegmentLoaderCallback(SegmentBase segment, HlsScheduler scheduler, long sn, int level, String segId) {
        super();
        this.segment = segment;
        this.scheduler = scheduler;
        this.sn = sn;
        this.level = level;
        this.segId = segId;
    }
}
