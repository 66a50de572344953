/*
 * Decides how each HLS segment the player asks for is fetched: from the local segment store, from
 * peers over data channels, or over HTTP. It also announces the segments this node holds back to
 * its peers. loadSegment picks a path that ends in hitCache, loadWithPeers or loadFromHttp, then
 * blocks on DownloadCache until cacheSegmentAsync, onSynthesizerOutput or HlsSegmentLoaderCallback
 * puts the result there. Peer callbacks (metadata, have, lost, piece-not-found, close, delete)
 * keep each HlsDataChannel's segmentTracker and the shared pendingSegments counts in step, and
 * checkPeers uses those counts to start prefetch synthesizers ahead of playback. In live mode a
 * load can park on liveLatch until a peer announces the wanted segment, a synthesizer reports, or
 * destroy runs.
 */
package com.alravo.core.hls;

import c.f.d.k_2;
import c.f.d.n;
import c.f.d.q;
import c.k.a.i_2;

import com.alravo.core.abs.PlaylistEntry;
import com.alravo.core.download.DownloadCache;
import com.alravo.core.logger.DebugLogger;
import com.alravo.core.p2p.BaseP2pScheduler;
import com.alravo.core.p2p.DataChannel;
import com.alravo.core.p2p.Destroyer;
import com.alravo.core.p2p.P2pConfig;
import com.alravo.core.p2p.P2pStatisticsListener;
import com.alravo.core.p2p.PeerPair;
import com.alravo.core.p2p.PieceMsg;
import com.alravo.core.p2p.Synthesizer;
import com.alravo.core.p2p.SynthesizerExt;
import com.alravo.core.p2p.SynthesizerListener;
import com.alravo.core.p2p.SynthesizerOutput;
import com.alravo.core.segment.HlsSegment;
import com.alravo.core.segment.HttpSegmentLoader;
import com.alravo.core.segment.SegmentBase;
import com.alravo.core.segment.SegmentBuffer;
import com.alravo.core.segment.SegmentKeys;
import com.alravo.core.segment.SegmentManager;
import com.alravo.core.segment.SegmentState;
import com.alravo.core.tracking.PeerTracker;
import com.alravo.core.tracking.StreamingType;
import com.alravo.core.utils.BufferedPredictor;
import com.alravo.core.utils.CoreUtils;
import com.alravo.core.utils.FixedThreadPool;
import com.alravo.core.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class HlsScheduler extends BaseP2pScheduler implements SynthesizerListener {
    /**
     * Latest (seq, data) per playlist URL, written only by broadcastPlaylist, so only in live
     * mode.
     */
    public final Map<String, PlaylistEntry> playlistCache = new HashMap<>();
    /**
     * Per level, counts of peer announcements for segments this node lacks. Have and metadata
     * messages raise a count; lost, piece-not-found, peer close and peer delete lower it.
     * markSegmentComplete and the store observer drop the entry outright.
     */
    public PendingSegments pendingSegments = new PendingSegments();
    /**
     * This node's own segments and their states. It is sent to peers as metadata and checked
     * throughout to skip segments already held.
     */
    public SegmentTracker peerSegmentMap;
    /**
     * Non-null only while a live load is parked in loadWithNoPrefetch. Whoever calls countDown
     * wakes that load early.
     */
    public CountDownLatch liveLatch;
    /**
     * Sequence number the parked live load is waiting for. A waker sets it to 0, and
     * loadWithNoPrefetch reads 0 after waking as meaning a peer now has the segment. Volatile
     * because peer callbacks write it while the loading thread reads it.
     */
    public volatile long requestingSN;
    /**
     * VOD upper bound for checkPeers prefetching. Stays -1 in live mode, where it is not read.
     */
    public long maxPrefetchSn;
    /**
     * VOD sequence number checkPeers restarts prefetching from once cache hits reach
     * maxPrefetchSn.
     */
    public long initialPrefetchSn;
    /**
     * Last sequence number evicted from the store, -1 until the first eviction. checkPeers pauses
     * VOD prefetching while lastSn is within 30 of it.
     */
    public long lastRemovedSn;
    /**
     * Set on cache hits and successful HTTP loads. While it is 0, checkPeers does nothing.
     */
    public long lastCacheHitSn;
    /**
     * Lets onDataChannelRequest resolve a segId when a peer asks by sequence number only, as
     * checkPeers prefetch requests do. It is filled on every successful store.
     */
    public final Map<Long, String> snToSegId;

    /**
     * Live mode keeps a prefetch window of 2 and VOD a window of 150, both with concurrency 1. VOD
     * also reads its prefetch upper bound and restart point from PeerTracker.
     */
    public HlsScheduler(P2pConfig config, P2pStatisticsListener listener, boolean live) {
        super(config, listener, live);
        this.peerSegmentMap = new SegmentTracker(live, null, 2, null);
        this.maxPrefetchSn = -1;
        this.lastRemovedSn = -1;
        this.snToSegId = new ConcurrentHashMap<>();
        if (live) {
            setPrefetchWindow(2);
            setConcurrency(1);
        } else {
            setPrefetchWindow(150);
            setConcurrency(1);
            maxPrefetchSn = PeerTracker.Companion.getOffset();
            initialPrefetchSn = PeerTracker.Companion.getStartTime();
        }
    }

    /**
     * Sends a live playlist update to each peer at most once per sequence number. Example: a peer
     * already sent seq 10 for this URL is skipped for seq 10 and sent seq 11. On a cellular
     * network nothing is sent, but the playlist is still cached locally.
     */
    public final void broadcastPlaylist(String url, String data, long seq) {
        if (!live) return;
        if (!PeerTracker.cellularNet) {
            i_2.c("broadcast playlist seq " + seq);
            for (DataChannel peer : peerManager.getPeers()) {
                PlaylistEntry sent = peer.sentPlaylists.get(url);
                if (sent != null && sent.seq >= seq) {
                    continue;
                }
                Map<String, Object> msg = new LinkedHashMap<>();
                msg.put("event", "PLAYLIST");
                msg.put("url", url);
                msg.put("data", data);
                msg.put("seq", seq);
                // Recorded before sending, so a repeated call with the same seq skips this peer.
                peer.sentPlaylists.put(url, new PlaylistEntry(seq, data));
                peer.sendJson(msg);
            }
        }
        playlistCache.put(url, new PlaylistEntry(seq, data));
    }

    @Override
    public void sendMetaData(DataChannel peer) {
        if (DebugLogger.isEnabled()) {
            i_2.a("sendMetaData to " + peer.peerId);
        }
        DataChannel hlsDataChannel = (HlsDataChannel) peer;
        var segmentMap = peerSegmentMap.getMap();
        var bufferCount = getPeerCount();
        hlsDataChannel.sendMetaDataMsg(segmentMap, true, bufferCount, PeerTracker.cellularNet);
    }

    @Override
    public void destroy() {
        CountDownLatch latch = liveLatch;
        if (latch != null) {
            latch.countDown();
        }
        super.destroy();
        i_2.c("destroy HlsScheduler");
    }

    @Override
    public SegmentBase loadSegment(SegmentBase segment) {
        var hlsSegment = (HlsSegment) segment;
        this.lastRequestTime = System.currentTimeMillis();
        var segId = segment.getSegId();
        var sn = segment.getSN();
        var level = segment.getLevel();
        var cache = DownloadCache.Companion.get(segId);
        var playerBufferedDuration = getBufferedDuration();
        // The player's reported buffer is used when positive; otherwise the predictor's estimate
        // of remaining playback time stands in.
        var bufferTime = playerBufferedDuration > 0 ? playerBufferedDuration : BufferedPredictor.Companion.getInstance().getRemainingMillis();
        i_2.c("load segment bufferTime: " + bufferTime + " playerBufferedDuration: " + playerBufferedDuration);
        this.lastSn = segment.getSN();
        if (Objects.equals(segment.getSegId(), currentSegment == null ? null : currentSegment.getSegId())) {
            i_2.e("duplicateRequest " + lastSn);
            return null;
        }
        requestCounter.incrementAndGet();
        currentSegment = segment;

        var segKey = SegmentKeys.of(sn, level);
        // A stored segment is served by hitCache even when the buffer is low.
        if (segmentManager.contains(segId)) {
            hitCache(segment);
        } else {
            var remainLoadTime = bufferTime - config.getHttpLoadTime();
            // In prefetch-only mode, or below lowBufferThreshold, the budget is capped at 2500 ms
            // and may be negative. loadWithLowBuffer only logs it before going to HTTP.
            if (config.getPrefetchOnly() || bufferTime < lowBufferThreshold) {
                remainLoadTime = remainLoadTime > 2500 ? 2500 : remainLoadTime;
                loadWithLowBuffer(sn, level, segId, segment, remainLoadTime, segKey);
            } else {
                // Clamps the budget into 3500 ms..dcDownloadTimeout, applying the upper check
                // first. Example: 2000 rises to 3500; 9000 drops to a 4000 ms dcDownloadTimeout.
                remainLoadTime = remainLoadTime > config.getDcDownloadTimeout() ? config.getDcDownloadTimeout()
                        : (remainLoadTime < 3500 ? 3500 : remainLoadTime);
                // An existing synthesizer for this level and sequence number means checkPeers
                // already started a prefetch that can be joined.
                if (synthesizers.contains(segKey)) {
                    loadWithPrefetch(sn, level, segId, segment, remainLoadTime, segKey);
                } else {
                    loadWithNoPrefetch(sn, level, segId, segment, remainLoadTime, segKey);
                }
            }
        }
        // Blocks for up to the download timeout until one of the load paths puts a result for this
        // segId into DownloadCache.
        var ret = cache.await(config.getDownloadTimeout());
        if (ret != null) {
            i_2.c("load segment ret sn " + sn + " size " + ret.getBufLength());
        } else {
            i_2.e("load segment " + sn + " ret is null");
        }
        // Cleared so the next request for this segment is not treated as a duplicate, and so
        // notifyLiveLatch may run checkPeers again.
        currentSegment = null;
        // An empty content type is replaced with the HLS default before the segment reaches the
        // player.
        if (Objects.equals(ret == null ? null : ret.getContentType(), "")) {
            ret.setContentType(HlsSegment.DEFAULT_CONTENT_TYPE);
        }
        return ret;
    }

    /**
     * Attaches the chosen peers to the synthesizer for segKey and arms its timeout. An existing
     * prefetch synthesizer is reused and given a new extension; one is created only if the pair
     * has a peer, and otherwise the load goes to HTTP. The extension gets the HTTP load time minus
     * 500 ms. loadWithPrefetch may pass an empty pair, in which case only the timeout is reset on
     * the existing synthesizer.
     */
    public final void loadWithPeers(long sn, int level, String segId, SegmentBase segment, PeerPair peerPair, long remainLoadTime, String segKey) {
        // Marks a peer load as in progress; shouldHangup reads this flag, and loadFromHttp clears
        // it.
        synthesizing = true;
        var primary = peerPair.primary;
        var secondary = peerPair.secondary;
        var synthesizer = (Synthesizer) synthesizers.get(segKey);
        var synthesizerExt = new SynthesizerExt(segment, config.getHttpLoadTime() - 500);
        if (synthesizer == null) {
            if (peerPair.isEmpty()) {
                loadFromHttp(segment);
                return;
            }
            synthesizer = new Synthesizer(synthCoordinator, config, sn, level, segId, PeerTracker.peerEnabled, this, synthesizerExt);
            synthesizers.put(segKey, synthesizer);
        } else {
            synthesizer.setExtension(synthesizerExt);
        }
        if (primary != null) {
            synthesizer.setForwardPeer(primary);
            // The primary peer is asked without the reverse flag and the secondary with it.
            primary.sendRequest(segId, sn, level, true, false);
        }
        if (secondary != null) {
            synthesizer.setReversePeer(secondary);
            secondary.sendRequest(segId, sn, level, true, true);
        }
        // A synthesizer that already holds the whole segment gets a zero timeout.
        if (synthesizer.isCompleted()) {
            remainLoadTime = 0;
        }
        i_2.c("syn setTimeout " + remainLoadTime);
        synthesizer.setTimeout(remainLoadTime);
    }

    /**
     * Picks up to two peers for a segment with no prefetch under way. Peers are considered only
     * when peer loading is enabled and some peer has announced this sequence number at this level.
     * With two peers holding the full segment, both are used. With one full holder, a
     * forward-partial peer takes the primary slot, or a reverse-partial peer takes the secondary
     * slot, or else the full holder goes into a random slot. With no full holder, a single partial
     * peer goes into the slot matching its direction.
     */
    public final void loadWithNoPrefetch(long sn, int level, String segId, SegmentBase segment, long loadTimeout, String segKey) {
        i_2.c("loadWithNoPrefetch " + level + "-" + sn + " loadTimeout " + loadTimeout);
        PeerPair peerPair;
        if (isPeerEnabled() && pendingSegments.getLevel(level).containsKey(sn)) {
            var peerList = peerManager.getAvailablePeers();
            var primarySet = PeerFilter.filter(peerList, SegmentState.COMPLETE, sn, level, segId);
            if (primarySet.size() >= 2) {
                peerPair = new PeerPair(primarySet.get(0), primarySet.get(1));
            } else if (primarySet.size() == 1) {
                var secondaryPeers = PeerFilter.filter(peerList, SegmentState.PARTIAL_FORWARD, sn, level, segId);
                if (!secondaryPeers.isEmpty()) {
                    peerPair = new PeerPair(secondaryPeers.get(0), primarySet.get(0));
                } else {
                    secondaryPeers = PeerFilter.filter(peerList, SegmentState.PARTIAL_REVERSE, sn, level, segId);
                    if (!secondaryPeers.isEmpty()) {
                        peerPair = new PeerPair(primarySet.get(0), secondaryPeers.get(0));
                    } else {
                        if (Math.random() > 0.5) {
                            peerPair = new PeerPair(null, primarySet.get(0));
                        } else {
                            peerPair = new PeerPair(primarySet.get(0), null);
                        }
                    }
                }
            } else {
                var secondaryPeers = PeerFilter.filter(peerList, SegmentState.PARTIAL_FORWARD, sn, level, segId);
                if (!secondaryPeers.isEmpty()) {
                    peerPair = new PeerPair(secondaryPeers.get(0), null);
                } else {
                    secondaryPeers = PeerFilter.filter(peerList, SegmentState.PARTIAL_REVERSE, sn, level, segId);
                    if (!secondaryPeers.isEmpty()) {
                        peerPair = new PeerPair(null, secondaryPeers.get(0));
                    } else {
                        peerPair = new PeerPair(null, null);
                    }
                }
            }
        } else {
            peerPair = new PeerPair(null, null);
        }

        if (peerPair.isEmpty()) {
            // The hang-up wait is the budget minus 1500 ms, capped at 2000 ms below. Example:
            // budget 3500 gives 2000; budget 3000 gives 1500; budget 1500 or less skips the wait.
            var hubMaxTimeout = loadTimeout - 1500;
            // wait briefly for a peer to announce this segment before falling back to http
            if (live && shouldHangup(synthesizing, hasPeerRequest) && liveLatch == null && hubMaxTimeout > 0) {
                this.requestingSN = sn;
                i_2.c("loadWithNoPrefetch start hangup");
                liveLatch = new CountDownLatch(1);
                var startTime = System.currentTimeMillis();
                try {
                    if (DebugLogger.isEnabled()) {
                        i_2.a("liveLatch await for " + hubMaxTimeout);
                    }
                    if (hubMaxTimeout > 2000) hubMaxTimeout = 2000;
                    liveLatch.await(hubMaxTimeout, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    i_2.b(CoreUtils.stackTraceToString(e));
                } finally {
                    // Cleared in finally so later loads can park again, even after an interrupt.
                    liveLatch = null;
                }
                // After waking, the code checks in order: segment now stored, then a prefetch
                // synthesizer appeared, then a peer announced the wanted segment (requestingSN
                // reset to 0), each with the time left. A timeout or destroy falls through to
                // HTTP.
                if (segmentManager.contains(segId)) {
                    hitCache(segment);
                    return;
                } else if (synthesizers.contains(segKey)) {
                    loadWithPrefetch(sn, level, segId, segment, loadTimeout - (System.currentTimeMillis() - startTime), segKey);
                    return;
                } else if (requestingSN == 0) {
                    loadWithNoPrefetch(sn, level, segId, segment, loadTimeout - (System.currentTimeMillis() - startTime), segKey);
                    return;
                }
            }
            loadFromHttp(segment);
        } else {
            loadWithPeers(sn, level, segId, segment, peerPair, loadTimeout, segKey);
        }
    }

    /**
     * Joins a prefetch that checkPeers started for this segment. With no synthesizer it falls back
     * to loadWithNoPrefetch. A synthesizer bound to a different segId is dropped and the load
     * restarts from scratch. Otherwise it waits up to remainLoadTime for the prefetch. On success
     * it calls loadWithPeers with an empty pair, which only re-arms the timeout.
     */
    public final void loadWithPrefetch(long sn, int level, String segId, SegmentBase segment, long remainLoadTime, String segKey) {
        i_2.c("loadWithPrefetch " + level + "-" + sn + " remainLoadTime " + remainLoadTime);
        var synthesizer = (Synthesizer) synthesizers.get(segKey);
        if (synthesizer == null) {
            loadWithNoPrefetch(sn, level, segId, segment, remainLoadTime, segKey);
            return;
        }
        var peers = new PeerPair(null, null);
        var prefetchSegId = synthesizer.getSegId();
        // A null segId means the prefetch was started without a known segId, so it is accepted.
        if (prefetchSegId != null && !prefetchSegId.equals(segId)) {
            // abort prefetch
            i_2.e("syn segId " + prefetchSegId + " not match " + segId);
            synthesizers.remove(segKey);
            loadWithNoPrefetch(sn, level, segId, segment, remainLoadTime, segKey);
            return;
        }
        if (!synthesizer.awaitPrefetch(remainLoadTime)) {
            i_2.e("syn prefetch timeout at " + sn);
            // A full synthesizer cannot take more peers, so the rest of the load goes to HTTP.
            if (synthesizer.isFull()) {
                i_2.e("syn is full");
                loadWithLowBuffer(sn, level, segId, segment, remainLoadTime, segKey);
                return;
            }
            var peerList = peerManager.getAvailablePeers();
            List<DataChannel> primarySet = PeerFilter.filter(peerList, SegmentState.COMPLETE, sn, level, segId);
            var secondarySet = PeerFilter.filter(peerList, SegmentState.PARTIAL_FORWARD, sn, level, segId);
            var secondarySet2 = PeerFilter.filter(peerList, SegmentState.PARTIAL_REVERSE, sn, level, segId);
            boolean hasPeer = true;
            // Only the missing direction is filled: full holders plus forward-partial peers for
            // the forward side, full holders plus reverse-partial peers for the reverse side.
            if (synthesizer.needForwardPeer()) {
                primarySet.addAll(secondarySet);
                if (!primarySet.isEmpty()) {
                    peers.primary = (DataChannel) f.j.e_2.g(primarySet);
                } else {
                    hasPeer = false;
                }
            } else if (synthesizer.needReversePeer()) {
                primarySet.addAll(secondarySet2);
                if (primarySet.isEmpty()) {
                    hasPeer = false;
                } else {
                    peers.secondary = (DataChannel) f.j.e_2.g(primarySet);
                }
            } else if (primarySet.isEmpty()) {
                boolean hasForward = false;
                if (!secondarySet.isEmpty()) {
                    peers.primary = (DataChannel) f.j.e_2.g(secondarySet);
                    hasForward = true;
                }
                if (!secondarySet2.isEmpty()) {
                    peers.secondary = (DataChannel) f.j.e_2.g(secondarySet2);
                } else {
                    hasPeer = hasForward;
                }
            } else if (!synthesizer.preferReverse()) {
                peers.primary = (DataChannel) f.j.e_2.g(primarySet);
            } else {
                peers.secondary = (DataChannel) f.j.e_2.g(primarySet);
            }
            // With no new peer, the load goes to HTTP only when peers are disabled, time is short,
            // or the synthesizer already finished. Otherwise it keeps waiting on the peers already
            // attached.
            if (!hasPeer && (!PeerTracker.peerEnabled || remainLoadTime <= lowBufferThreshold || synthesizer.isCompleted())) {
                loadWithLowBuffer(sn, level, segId, segment, remainLoadTime, segKey);
                return;
            }
        } else {
            i_2.c("prefetch " + sn + " wait for remain");
        }
        loadWithPeers(sn, level, segId, segment, peers, remainLoadTime, segKey);
    }

    /**
     * Goes straight to HTTP. Only segment is used beyond logging.
     */
    public final void loadWithLowBuffer(long sn, int level, String segId, SegmentBase segment, long remainLoadTime, String segKey) {
        i_2.c("loadWithLowBuffer " + level + "-" + sn + " remainLoadTime " + remainLoadTime + " prefetchOnly " + config.getPrefetchOnly());
        i_2.c("low buffer time, http loadSegment " + segId);
        loadFromHttp(segment);
    }

    @Override
    public void onSynthesizerAbort(PieceMsg pieceMsg) {
        i_2.e("syn abort with partial buffer");
        if (live) {
            notifyLiveLatch();
        }
    }

    @Override
    public void onSynthesizerError(PieceMsg pieceMsg, SegmentBase partialSegment) {
        var segKey = SegmentKeys.of(pieceMsg.sn, pieceMsg.level);
        synthesizers.remove(segKey);
        if (partialSegment != null) {
            i_2.e("onSynthesizerError sn " + partialSegment.getSN());
            if (Objects.equals(currentSegment == null ? null : currentSegment.getSegId(), partialSegment.getSegId())) {
                loadFromHttp(partialSegment);
            }
        }
        if (live) {
            notifyLiveLatch();
        }
    }

    @Override
    public void onSynthesizerOutput(SegmentBase segment, SynthesizerOutput info) {
        int speed = info.speed;
        int httpBytes = info.httpBytes;
        int p2pBytes = info.p2pBytes;
        if (httpBytes > 0) {
            pendingCount++;
        } else if (pendingCount > 0) {
            pendingCount--;
        }
        var sn = segment.getSN();
        var currentLevel = segment.getLevel();
        var segId = segment.getSegId();

        i_2.c("onSynthesizerOutput sn " + sn + " http " + httpBytes + " p2p " + p2pBytes);

        segment.setContentType(HlsSegment.DEFAULT_CONTENT_TYPE);
        DownloadCache.Companion.put(segId, segment);
        // Peer statistics are recorded only for segments not already held; HTTP bytes are recorded
        // every time.
        if (!SegmentTracker.contains$default(peerSegmentMap, sn, currentLevel, null, 4, null)) {
            recordStats(p2pBytes, speed);
        }
        recordHttpBytes(httpBytes);
        if (!segmentManager.contains(segId)) {
            snToSegId.put(sn, segId);
            synchronized (lock) {
                if (DebugLogger.isEnabled()) {
                    i_2.a("segment manager add seg " + segId);
                }
                segmentManager.put(segId, segment);
            }
            // Announced before markSegmentComplete, because notifyAllPeers skips states already
            // present in peerSegmentMap.
            notifyAllPeers(sn, segId, currentLevel, SegmentState.COMPLETE);
            markSegmentComplete(sn, currentLevel, segId);
        }
        synthesizers.remove(SegmentKeys.of(sn, currentLevel));
        if (live) {
            notifyLiveLatch();
        }
    }

    /**
     * The DownloadCache put runs on the pool, so loadSegment can reach its await without delay.
     */
    public final void hitCache(SegmentBase segment) {
        i_2.c("hit cache " + segment.getSegId());
        lastCacheHitSn = segment.getSN();
        FixedThreadPool.Companion.getInstance().execute(() -> cacheSegmentAsync(this, segment));
    }

    /**
     * Wakes the parked live load only if a peer still advertises requestingSN at the current
     * level. It resets requestingSN to 0 so loadWithNoPrefetch retries peer selection. When no
     * segment is loading, it then runs checkPeers to start prefetches.
     */
    public final void notifyLiveLatch() {
        if (liveLatch != null && pendingSegments.has(requestingSN, PeerTracker.currentLevel)) {
            i_2.c("notify " + requestingSN + " to liveLatch");
            requestingSN = 0;
            // Read into a local once, because the parked thread nulls the field in its finally
            // block.
            CountDownLatch latch = liveLatch;
            if (latch != null) {
                latch.countDown();
            }
        }
        if (currentSegment == null) {
            checkPeers();
        }
    }

    @Override
    public synchronized void checkPeers() {
        var level = PeerTracker.currentLevel;
        if (getPeerCount() == 0) {
            return;
        }
        if (lastCacheHitSn == 0) {
            return;
        }
        if (pendingSegments.getLevel(level).size() == 0) {
            return;
        }
        if (!live && lastRemovedSn > 0 && (lastSn - lastRemovedSn) <= 30) {
            return;
        }
        if (DebugLogger.isEnabled()) {
            i_2.a("-------check peers--------");
        }
        ArrayList<DataChannel> peers = peerManager.getAvailablePeers();
        if (peers.size() == 0) {
            return;
        }
        var concurrency = live ? 1 : 5;
        long nextSegment = lastSn + prefetchOffset;
        // Once VOD cache hits reach maxPrefetchSn, prefetching restarts from initialPrefetchSn
        // unless the store is full.
        if (!live && lastCacheHitSn >= maxPrefetchSn) {
            if (segmentManager.full) {
                return;
            }
            nextSegment = initialPrefetchSn;
        }
        var usedPeers = new HashSet<DataChannel>();
        var readyPeer = 0;
        while (usedPeers.size() < concurrency && usedPeers.size() < peers.size() && readyPeer < maxPrefetch) {
            if (!live && nextSegment > maxPrefetchSn) {
                return;
            }
            if (live && nextSegment > lastSn + 2) {
                return;
            }
            // Segments already held are skipped without counting toward readyPeer.
            if (SegmentTracker.contains$default(peerSegmentMap, nextSegment, level, null, 4, null)) {
                nextSegment++;
                continue;
            }
            // The segment being played, segments nobody announced, and segments with a running
            // synthesizer are skipped.
            if (nextSegment != lastSn && pendingSegments.has(nextSegment, level)
                    && !synthesizers.contains(SegmentKeys.of(nextSegment, level))) {
                for (DataChannel peer : peers) {
                    var dc = (HlsDataChannel) peer;
                    if (usedPeers.contains(peer) || !HlsDataChannel.contains$default(dc, nextSegment, level, null, 4, null)) {
                        continue;
                    }
                    var tracker = dc.segmentTracker;
                    var info = tracker == null ? null : (SegmentInfo) tracker.getLevel(level).get(nextSegment);
                    var state = info == null ? null : info.state;
                    if (state == null) {
                        continue;
                    }
                    // A full holder is asked in a random direction; a partial peer is asked in the
                    // direction it has.
                    var reverse = state == SegmentState.COMPLETE ? Math.random() > 0.5 : state == SegmentState.PARTIAL_REVERSE;
                    usedPeers.add(peer);
                    var prefetchTracker = dc.segmentTracker;
                    var prefetchInfo = prefetchTracker == null ? null : (SegmentInfo) prefetchTracker.getLevel(level).get(nextSegment);
                    var prefetchSegId = prefetchInfo == null ? null : prefetchInfo.segId;
                    // The peer's advertised segId is passed in and may be null; loadWithPrefetch
                    // accepts a null segId.
                    var syn = new Synthesizer(synthCoordinator, config, nextSegment, level, prefetchSegId, PeerTracker.peerEnabled, this, null);
                    if (reverse) {
                        syn.setReversePeer(peer);
                    } else {
                        syn.setForwardPeer(peer);
                    }
                    synthesizers.put(SegmentKeys.of(nextSegment, level), syn);
                    i_2.c("request prefetch " + level + "-" + nextSegment + " from peer " + peer.peerId);
                    // Sent without a segId, so the serving side resolves it through its snToSegId
                    // map.
                    peer.sendRequest(null, nextSegment, level, false, reverse);
                    break;
                }
            }
            readyPeer++;
            nextSegment++;
        }
        // Number of peers given a prefetch in this pass.
        prefetchingCount = usedPeers.size();
    }

    @Override
    public void onPeerDeleted(String peerIdToDelete) {
        var dc = peerManager.peerMap.get(peerIdToDelete);
        if (!(dc instanceof HlsDataChannel)) return;
        var hlsDataChannel = (HlsDataChannel) dc;

        for (Map.Entry<String, Destroyer> entry : synthesizers.map.entrySet()) {
            // Synthesizer keys are parsed as level-sn.
            String[] ids = entry.getKey().split("-");
            var level = Integer.parseInt(ids[0]);
            var sn = Long.parseLong(ids[1]);
            var synthesizer = (Synthesizer) entry.getValue();
            if (synthesizer.hasPeerId(peerIdToDelete)) {
                i_2.c("delete " + peerIdToDelete + " in synthesizer " + entry.getKey());
                Synthesizer.removePeer$default(synthesizer, hlsDataChannel, false, 2, null);
                pendingSegments.decrease(sn, level);
                hlsDataChannel.removeSegment(sn, level);
            }
        }
    }

    @Override
    public void onPeerMetadata(DataChannel peer, q metadata) {
        q field = JsonUtils.getJsonObject(metadata, "field");
        var segmentMap = new LinkedHashMap<Integer, Long[]>();
        for (Object key : field.a.keySet()) {
            String level = (String) key;
            k_2 segs = field.v(level).o();
            Long[] segArray = new Long[segs.a.size()];
            Arrays.fill(segArray, 0L);
            int i = 0;
            for (Object item : segs) {
                n e = (n) item;
                try {
                    segArray[i] = e.t();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                i++;
            }
            segmentMap.put(Integer.parseInt(level), segArray);
        }
        var dc = (HlsDataChannel) peer;
        dc.segmentTracker = new SegmentTracker(dc.live, segmentMap);
        super.onPeerMetadata(peer, field);
        // 加入 pendingSegments, 等待下载
        for (var level : segmentMap.entrySet()) {
            int levelInt = level.getKey();
            for (Long sn : level.getValue()) {
                if (!SegmentTracker.contains$default(peerSegmentMap, sn, levelInt, null, 4, null)) {
                    pendingSegments.increase(sn, levelInt);
                }
            }
        }
    }

    @Override
    public void onPeerClosed(DataChannel peer) {
        super.onPeerClosed(peer);
        var tracker = ((HlsDataChannel) peer).segmentTracker;
        if (tracker != null) {
            var segmentMap = (Map<Integer, Long[]>) tracker.getMap();
            for (var level : segmentMap.entrySet()) {
                int levelInt = level.getKey();
                for (Long sn : level.getValue()) {
                    pendingSegments.decrease(sn, levelInt);
                }
            }
        }
    }

    @Override
    public void initObserver() {
        segmentManager.observer = new SegmentManager.Observer() {
            @Override
            public void onSegmentAdded(String segId, SegmentBase segment) {
                if (DebugLogger.isEnabled()) {
                    i_2.a("cacheManager onSegmentAdded " + segment.getSN());
                }
            }

            @Override
            public void onMemorySegmentRemoved(long sn, String segId, int level) {
                if (live) {
                    peerSegmentMap.getLevel(level).remove(sn);
                    pendingSegments.getLevel(level).remove(sn);
                    snToSegId.remove(sn);
                }
            }

            @Override
            public void onDiskSegmentRemoved(long sn, String segId, int level) {
                // Recorded in both modes; only checkPeers' VOD pause reads it.
                lastRemovedSn = sn;
                if (!live && SegmentTracker.contains$default(peerSegmentMap, sn, level, null, 4, null)) {
                    peerSegmentMap.getLevel(level).remove(sn);
                    pendingSegments.getLevel(level).remove(sn);
                    snToSegId.remove(sn);
                    for (DataChannel peer : peerManager.getPeers()) {
                        if (peer.connected) peer.sendLost(sn, segId, level);
                    }
                }
            }
        };
    }

    @Override
    public void onDataChannelHave(DataChannel peer, long sn, String segId, int level, boolean streamed, boolean finished) {
        var hlsDataChannel = (HlsDataChannel) peer;
        var peerId = peer.peerId;
        if (DebugLogger.isEnabled()) {
            i_2.a("dc " + peerId + " have " + sn + " level " + level);
        }
        SegmentState state = streamed ? SegmentState.PARTIAL_REVERSE :
                (finished ? SegmentState.COMPLETE : SegmentState.PARTIAL_FORWARD);
        synchronized (hlsDataChannel) {
            var tracker = hlsDataChannel.segmentTracker;
            if (tracker != null) {
                tracker.put(sn, level, segId, state);
            }
        }
        if (!SegmentTracker.contains$default(peerSegmentMap, sn, level, null, 4, null)) {
            pendingSegments.increase(sn, level);
        }

        var segKey = SegmentKeys.of(sn, level);
        if (peer.isActive()) {
            relayHave(peer, segKey, segId, sn, level, state);
            if (live && currentSegment == null) {
                checkPeers();
            }
        }

        if (live && sn == requestingSN && peer.isActive()) {
            i_2.c("receive requestingSN " + sn + " from " + peerId);
            requestingSN = 0;
            CountDownLatch latch = liveLatch;
            if (latch != null) {
                latch.countDown();
            }
        }
    }

    @Override
    public StreamingType getStreamingType() {
        return StreamingType.HLS;
    }

    @Override
    public void onDataChannelLost(DataChannel peer, long sn, String segId, int level) {
        var peerId = peer.peerId;
        if (DebugLogger.isEnabled()) {
            i_2.a("dc " + peerId + " lost " + sn);
        }
        var hlsDataChannel = (HlsDataChannel) peer;
        if (HlsDataChannel.contains$default(hlsDataChannel, sn, level, null, 4, null)) {
            var tracker = hlsDataChannel.segmentTracker;
            if (tracker != null) {
                tracker.getLevel(level).remove(sn);
            }
            pendingSegments.decrease(sn, level);
        }
    }

    @Override
    public void onDataChannelRequest(DataChannel peer, String segId, long sn, int level, boolean fwd, boolean isSynthesizer) {
        // Recording a peer request feeds shouldHangup in later live loads.
        hasPeerRequest = true;
        if (DebugLogger.isEnabled()) {
            i_2.a("onDataChannelRequest " + sn + " from " + peer.peerId);
        }
        if (segId == null) {
            segId = snToSegId.get(sn);
        }
        var segKey = SegmentKeys.of(sn, level);
        var synthesizer = (Synthesizer) synthesizers.get(segKey);
        var hasPartialSynBuf = synthesizer != null && synthesizer.isStreaming() && synthesizer.pieceMsg.packetCount > 0;
        SegmentBase segment = segId == null ? null : segmentManager.get(segId);
        if (live && segment != null && segment.isExpired()) {
            i_2.b("onDataChannelRequest seg " + segId + " is expired for " + (System.currentTimeMillis() - segment.getTimestamp()));
            segment = null;
        }
        if (segment != null && segment.getLevel() == level) {
            i_2.c("found seg " + level + "-" + sn + " from bufMgr");
            byte[] buffer = segment.getBuffer();
            // A stored segment with no buffer leads to no reply at all.
            if (buffer != null) {
                peer.sendBuffer(buffer, segment.getSegId(), segment.getSN(), segment.getLevel(), isSynthesizer);
            }
        } else if (hasPartialSynBuf) {
            var piece = synthesizer.pieceMsg;
            // same piece message, with the direction the peer asked for
            peer.sendPieceMsg(PieceMsg.copy$default(piece, 0L, null, 0, 0, 0, isSynthesizer, 31, null));
            synthesizer.addStreamListener(isSynthesizer, new PieceStreamListener(peer, piece));
            i_2.c("syn had " + synthesizer.getReceivedCount() + "/" + piece.packetCount + " packets, wait for remain from upstream " + synthesizer.getUpstream());
        } else {
            if (!isSynthesizer) {
                var buffer = (SegmentBuffer) segmentBuffers.get(segKey);
                if (buffer != null) {
                    synchronized (buffer) {
                        i_2.c("peer request " + sn + " wait from builder, sent " + buffer.sentPieces.size());
                        peer.sendPieceMsg(buffer.pieceMsg);
                        buffer.addStreamListener(false, new PieceStreamListener(peer, buffer.pieceMsg));
                        return;
                    }
                }
            }
            peer.sendPieceNotFound(segId, sn, level);
        }
    }

    @Override
    public void onDataChannelPieceNotFound(DataChannel peer, String segId, long sn, int level) {
        i_2.c("piece %d not found", sn);
        var segKey = SegmentKeys.of(sn, level);
        if (synthesizers.contains(segKey)) {
            var synthesizer = (Synthesizer) synthesizers.get(segKey);
            if (synthesizer != null && !synthesizer.aborted) {
                Synthesizer.removePeer$default(synthesizer, peer, false, 2, null);
            }
        }
        var tracker = ((HlsDataChannel) peer).segmentTracker;
        if (tracker != null) {
            tracker.getLevel(level).remove(sn);
        }
        pendingSegments.decrease(sn, level);
        peer.markMissing(true);
    }

    @Override
    public void onDataChannelPieceCancel(DataChannel peer, String segId, long sn, int level) {
        try {
            var segKey = SegmentKeys.of(sn, level);
            var buffer = (SegmentBuffer) segmentBuffers.get(segKey);
            if (buffer != null) {
                buffer.removeStreamListener(peer.peerId);
            }
            var synthesizer = (Synthesizer) synthesizers.get(segKey);
            if (synthesizer != null) {
                var peerId = peer.peerId;
                Synthesizer.removeListener(peerId, synthesizer.forwardListeners);
                Synthesizer.removeListener(peerId, synthesizer.reverseListeners);
            }
        } catch (Exception e) {
            i_2.b(CoreUtils.stackTraceToString(e));
        }
    }

    @Override
    public void onDataChannelPiece(DataChannel peer, PieceMsg msg) {
        if (DebugLogger.isEnabled()) {
            i_2.a("receive piece " + msg.sn + " from " + peer.peerId + " size " + msg.size);
        }
        var segKey = SegmentKeys.of(msg.sn, msg.level);
        if (synthesizers.contains(segKey)) {
            var synthesizer = (Synthesizer) synthesizers.get(segKey);
            if (synthesizer != null) {
                synthesizer.onPiece(peer, msg);
            }
        }
        notifyAllPeers(msg.sn, msg.segId, msg.level, msg.reverse ? SegmentState.PARTIAL_REVERSE : SegmentState.PARTIAL_FORWARD);
    }

    @Override
    public void onDataChannelDownloadError(DataChannel peer, String segId, long sn, int level) {
        i_2.e("datachannel download error " + sn + " from " + peer.peerId);
    }

    /**
     * Idempotent. Removing the pending entry stops checkPeers from prefetching a segment already
     * held.
     */
    public final void markSegmentComplete(long sn, int level, String segId) {
        if (peerSegmentMap.hasState(sn, level, SegmentState.COMPLETE)) {
            return;
        }
        peerSegmentMap.put(sn, level, segId, SegmentState.COMPLETE);
        pendingSegments.getLevel(level).remove(sn);
    }

    /**
     * Clears synthesizing and starts an HTTP load whose callback stores and announces the result.
     * A segment without headers gets an empty map.
     */
    public final void loadFromHttp(SegmentBase segment) {
        synthesizing = false;
        var segId = segment.getSegId();
        var sn = segment.getSN();
        var level = segment.getLevel();
        var headers = segment.getHeaders();
        var callback = new HlsSegmentLoaderCallback(segment, this, sn, level, segId);
        HttpSegmentLoader.loadSegment(segment, headers == null ? new LinkedHashMap<String, String>() : headers, callback,
                config.getOkHttpClient(), cacheSegments);
    }

    /**
     * Sends a have message for this state to each connected, unchoked peer that doesn't already
     * show it. Nothing is sent while choking is enabled, or if the own map already has this state.
     * Peers feeding the synthesizer for this segment are skipped. Each peer is told a given
     * sn-level-state at most once, tracked in sentHaves, which in live mode is trimmed to 20
     * entries.
     */
    public final void notifyAllPeers(long sn, String segId, int level, SegmentState state) {
        if (PeerTracker.chokeEnabled) return;
        if (DebugLogger.isEnabled()) {
            i_2.a("notifyAllPeers " + sn + " level " + level + " state " + state);
        }
        if (peerSegmentMap.contains(sn, level, state)) {
            return;
        }
        var req = sn + "-" + level + "-" + state;
        var streamed = false;
        var finished = false;
        if (state == SegmentState.PARTIAL_REVERSE) {
            streamed = true;
        } else if (state == SegmentState.COMPLETE) {
            finished = true;
        }
        var synthesizerKey = SegmentKeys.of(sn, level);
        var synthesizer = (Synthesizer) synthesizers.get(synthesizerKey);
        for (DataChannel p : peerManager.getPeers()) {
            var dataChannel = (HlsDataChannel) p;
            var hasRemain = synthesizer != null && synthesizer.containsPeer(p);
            if (hasRemain || !p.connected || p.sentHaves.contains(req)) {
                continue;
            }
            var tracker = dataChannel.segmentTracker;
            if ((tracker == null || !tracker.hasState(sn, level, state)) && !p.choked) {
                p.sendHave(sn, segId, level, streamed, finished);
                p.sentHaves.add(req);
                if (live) {
                    CopyOnWriteArraySet<String> sentHaves = p.sentHaves;
                    while (sentHaves.size() > 20) {
                        sentHaves.remove(f.j.e_2.f(sentHaves));
                    }
                }
            }
        }
    }

    /**
     * Runs on the thread pool for a cache hit. It copies the stored buffer onto the requested
     * segment, waits 100 ms, then puts the segment into DownloadCache, which releases the waiting
     * loadSegment.
     */
    public static final void cacheSegmentAsync(HlsScheduler scheduler, SegmentBase segment) {
        var oldSegment = scheduler.segmentManager.get(segment.getSegId());
        if (oldSegment != null && oldSegment.getBuffer() != null) {
            segment.setBuffer(oldSegment.getBuffer());
        }
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        DownloadCache.Companion.put(segment.getSegId(), segment);
    }
}
