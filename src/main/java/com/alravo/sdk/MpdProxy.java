/*
 * Runs a local HTTP server between a video player and a DASH origin. Manifest requests are
 * fetched, rewritten by the configured interceptor, parsed and returned to the player. A pool task
 * then maps each video segment of the manifest to an id, a bitrate level and a duration. Media
 * requests look up that mapping and load through the peer scheduler when connected, or over HTTP
 * otherwise; other paths go to handleOtherFile. The mapping fills segmentMapVod or segmentMapLive
 * and the scheduler's level map asynchronously, so a segment's level and duration are known only
 * after the task for its manifest has finished.
 */
package com.alravo.sdk;

import android.net.Uri;
import android.util.Base64;
import android.util.LruCache;

import common.util.logger.Logger;

import com.alravo.core.abs.DashInterceptor;
import com.alravo.core.abs.mpd.DashSegmentIndex;
import com.alravo.core.abs.mpd.manifest.DashManifest;
import com.alravo.core.abs.mpd.manifest.DashManifest.MediaSegment;
import com.alravo.core.abs.mpd.manifest.DashManifestParser;
import com.alravo.core.abs.mpd.manifest.RangedUri;
import com.alravo.core.abs.mpd.manifest.Representation;
import com.alravo.core.abs.mpd.util.MpdUtils;
import com.alravo.core.dash.DashScheduler;
import com.alravo.core.logger.DebugLogger;
import com.alravo.core.p2p.BaseP2pScheduler;
import com.alravo.core.p2p.P2pConfig;
import com.alravo.core.segment.DashSegment;
import com.alravo.core.segment.DashSegmentIdGenerator;
import com.alravo.core.segment.SegmentBase;
import com.alravo.core.tracking.PeerTracker;
import com.alravo.core.tracking.StreamingType;
import com.alravo.core.utils.BufferedPredictor;
import com.alravo.core.utils.CoreUtils;
import com.alravo.core.utils.EngineException;
import com.alravo.core.utils.FixedThreadPool;
import com.alravo.core.utils.GlobalInstance;
import com.alravo.core.utils.RequestUtils;

import org.nanohttpd.protocols.http.IHTTPSession;
import org.nanohttpd.protocols.http.NanoHTTPD;
import org.nanohttpd.protocols.http.response.Response;
import org.nanohttpd.protocols.http.response.Status;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * DASH flavour of the proxy; its port comes from the config's DASH port and its state lives in the
 * single instance made by Companion.init.
 */
public final class MpdProxy extends AbsProxy {
    /**
     * Set once by Companion.init and never cleared here, so every getInstance call after init
     * returns the same proxy.
     */
    private static MpdProxy singleton;
    public static final Companion Companion = new Companion();

    public static final class Companion {
        /**
         * Before init this logs a wtf and requireNonNull then throws NullPointerException, so init
         * must run first.
         */
        public final MpdProxy getInstance() {
            if (MpdProxy.singleton == null) {
                Logger.wtf("MpdProxy is not initialized!");
            }
            MpdProxy mpdProxy = MpdProxy.singleton;
            Objects.requireNonNull(mpdProxy);
            return mpdProxy;
        }

        private Companion() {
        }

        /**
         * A later call returns the first instance unchanged, so its token and config are ignored.
         */
        public final MpdProxy init(String token, P2pConfig config) {
            if (MpdProxy.singleton != null) {
                return MpdProxy.singleton;
            }
            MpdProxy.singleton = new MpdProxy(token, config);
            return MpdProxy.singleton;
        }
    }

    @Override
    public StreamingType getMediaType() {
        return StreamingType.DASH;
    }

    /**
     * Shared by every manifest request; parse gets the request URL as the base for relative URLs.
     */
    private final DashManifestParser manifestParser = new DashManifestParser();
    /**
     * Synchronized because the mapping task writes it on a pool thread while serve reads it on the
     * server thread; keys are ids from the DashSegmentIdGenerator.
     */
    private final Map<String, MediaSegment> segmentMapVod = Collections.synchronizedMap(new HashMap<>());
    /**
     * Live segment map; as an LruCache it drops the least recently used entries once its size
     * limit is passed, so ids from old live windows fall out over time.
     */
    private final LruCache<String, MediaSegment> segmentMapLive = new MpdProxy$segmentMapLive$1();

    /**
     * The id is either prefix plus videoId, or the manifest URL without scheme, query and ".mpd"
     * when url equals videoId; host address and dcVer are appended, then the result is URL-encoded
     * and Base64-encoded.
     */
    @Override
    public String getChannelId(String url, String address, String dcVer, String videoId, String prefix)
            throws UnsupportedEncodingException {
        String server = "";
        String id = "";

        if (!url.equals(videoId)) {
            id = prefix + "-" + videoId;
        } else {
            if (url.startsWith("http")) {
                Pattern compile = Pattern.compile("(http|https):\\/\\/");
                url = compile.matcher(url).replaceFirst(server);
            }
            if (url.contains("?")) {
                url = url.substring(0, url.indexOf('?'));
            }
            // replace removes every ".mpd" in the string, not only a trailing one.
            id = url.replace(".mpd", "");
        }
        String channelId = id + "|" + CoreUtils.toHostAddress(address) + "[" + dcVer + "]d";
        Logger.i("channelId: " + channelId);
        // url_encode + base64
        String encodeToString = URLEncoder.encode(channelId, "UTF-8");
        byte[] bytes = encodeToString.getBytes(StandardCharsets.UTF_8);

        // Flag 2 is Base64.NO_WRAP, so the id carries no line breaks.
        String channelEnt = Base64.encodeToString(bytes, 2);
        return channelEnt;
    }

    @Override
    public Map<String, String> getStreamHttpHeaders() {
        return getConfig().getHttpHeadersForDash();
    }

    @Override
    public int startLocalServer() {
        // Any previous server is shut down first, so a restart on the same port does not collide
        // with it.
        shutdown();
        if (getCurrentPort() < 0) {
            setServerRunning(false);
        } else {
            localServer = new HttpServer(getCurrentPort());
            // The port is read back from the server, so the value returned is the one actually
            // bound.
            setCurrentPort(localServer.getListeningPort());
            // The running flag is set only when the start in the HttpServer constructor succeeded.
            if (localServer.wasStarted()) {
                setServerRunning(true);
            }
        }
        return getCurrentPort();
    }

    @Override
    public void stopP2p() {
        Logger.i("MpdProxy stop p2p");
        super.stopP2p();
    }

    @Override
    public boolean restartP2p(String channelId) {
        // For VOD, a channel id equal to the current video id keeps the tracker and segment map
        // instead of restarting.
        if (!isLive() && channelId != null && channelId.equals(getVideoId())) {
            // 点播实例没有变化

            Logger.w("same vod content, reuse resource");
            return true;
        }
        Logger.w("MpdProxy restartP2p");
        return super.restartP2p(channelId);
    }

    private MpdProxy(String token, P2pConfig config) {
        super(token, config, config.getLocalPortDash());
    }

    /**
     * Inner class, so every request reads the enclosing proxy's config, maps, tracker and
     * originalLocation.
     */
    public final class HttpServer extends NanoHTTPD {
        public HttpServer(int port) {
            // The server starts inside the constructor with PROXY_READ_TIMEOUT as socket timeout;
            // an IOException is only logged, which is why startLocalServer checks wasStarted.
            super(port);
            try {
                start(MpdProxy.this.PROXY_READ_TIMEOUT);
            } catch (IOException e) {
                Logger.e(CoreUtils.stackTraceToString(e));
            }
        }

        @Override
        public Response serve(IHTTPSession session) {
            String uri;
            String path = session.getUri();
            String URIDecode_path = path;
            Pattern compile = Pattern.compile(" ");
            String replacement = "%20";
            Matcher matcher = compile.matcher(URIDecode_path);
            // Spaces become "%20" before the URL is built, so "/a b.m4s" resolves as "/a%20b.m4s".
            String URIDecode_path2 = matcher.replaceAll(replacement);
            uri = URIDecode_path2;
            URL url;
            // Config headers plus the player's Range; only handleMediaFile gets this merged map,
            // and its emptiness affects bypass and error handling there.
            HashMap<String, String> headers = new HashMap<>();
            if (MpdProxy.this.getConfig().getHttpHeadersForDash() != null) {
                Map<String, String> httpHeadersForDash = MpdProxy.this.getConfig().getHttpHeadersForDash();
                headers.putAll(httpHeadersForDash);
            }
            // Range to headers
            String reqRange = RequestUtils.getRange(session.getHeaders());
            if (reqRange != null)
                headers.put("Range", reqRange);
            // A path starting with "//" would resolve as a network-path reference and replace the
            // origin host, so "///seg.m4s" is cut to "/seg.m4s".
            String str = uri;
            // drop the extra leading slashes of a "//" path
            while (str.startsWith("//")) str = str.substring(1);
            // uri + '?' + queries
            String queries = RequestUtils.getQueryString(session.getQueryParameterString());
            // The query is appended only when the helper returns non-null.
            if (queries != null) str = str + "?" + queries;
            if (DebugLogger.isDebug()) {
                Logger.d("session path " + uri + " query " + session.getQueryParameterString() + " headers " + session.getHeaders());
            }
            try {
                url = new URL(MpdProxy.this.originalLocation, str);
            } catch (MalformedURLException e) {
                Logger.e(CoreUtils.stackTraceToString(e));
                return Response.newFixedLengthResponse(Status.INTERNAL_ERROR, "", "");
            }
            if (DebugLogger.isDebug()) {
                Logger.d("absolute url " + url);
            }
            Response response2;
            // Checked on the path without its query, so "main.mpd?t=1" still counts as a manifest.
            if (uri.endsWith(".mpd")) {
                if (DebugLogger.isDebug()) Logger.d("handle mpd file");
                String urlString = url.toString();
                long requestStart = System.currentTimeMillis();
                ResponseData response = null;
                try {
                    response = MpdProxy.this.requestFromNetwork(urlString, reqRange, MpdProxy.this.getConfig().getHttpHeadersForDash());
                    int requestStatus = response.getStatus().getRequestStatus();
                    // For a non-2xx origin reply the origin's status, type and body are passed to
                    // the player unchanged.
                    if (!(200 <= requestStatus && requestStatus <= 299)) {
                        GlobalInstance.Companion.getInstance().emitOtherException(new EngineException("request mpd failed"));
                        Logger.e("mpd response status " + response.getStatus() + " content " + new String(response.getData(), StandardCharsets.UTF_8));
                        response2 = Response.newFixedLengthResponse(response.getStatus(), response.getContentType(), new ByteArrayInputStream(response.getData()), (long) response.getData().length);
                        return response2;
                    }
                    long requestEnd = System.currentTimeMillis();
                    if (DebugLogger.isDebug()) Logger.d("request mpd take " + (requestEnd - requestStart) + " ms");
                    // 重定向导致url变化
                    if (!urlString.equals(response.getResponseUrl())) {
                        Logger.i("mpd request redirected to " + response.getResponseUrl());
                        // Later relative segment paths then resolve against the redirected host;
                        // the 302 points the player at the local form of the new URL, whose next
                        // request matches and is parsed.
                        MpdProxy.this.originalLocation = new URL(response.getResponseUrl());
                        // 返回302响应，location是本地地址

                        String newUrl = MpdProxy.this.formatLocalUrlStr(MpdProxy.this.originalLocation);
                        Response resp = Response.newFixedLengthResponse(Status.FOUND, "", "");
                        resp.addHeader("Location", newUrl);
                        return resp;
                    }
                    // The interceptor's rewritten bytes are used for parsing, and the player
                    // gets them in the response built after mapping.
                    byte[] rewritedMpd = MpdProxy.this.getConfig().getDashInterceptor().interceptPlaylist(response.getData(), urlString);
                    // parse mpd
                    DashManifest manifest = manifestParser.parse(Uri.parse(urlString), rewritedMpd);
                    long parseEnd = System.currentTimeMillis();
                    if (DebugLogger.isDebug()) Logger.d("parse mpd take " + (parseEnd - requestEnd) + " ms");
                    // dynamic manifests are live, which selects segmentMapLive instead of
                    // segmentMapVod in both the mapping task and handleMediaFile.
                    MpdProxy.this.setLive(manifest.dynamic);
                    // The tracker is created lazily on the first manifest when P2P is enabled,
                    // under the PeerTracker class lock.
                    if (MpdProxy.this.tracker == null && MpdProxy.this.getConfig().isP2pEnabled()) {
                        synchronized (PeerTracker.class) {
                            MpdProxy.this.initTrackerClient(true, MpdProxy.this.isLive());
                        }
                    }
                    // 异步
                    FixedThreadPool.Companion.getInstance().execute(() -> {
                        // Runs after the manifest response may already be sent, so early media
                        // requests can find no mapping yet and are loaded as level 0 without a
                        // duration.
                        DashSegmentIdGenerator generator = MpdProxy.this.getConfig().getDashSegmentIdGenerator();
                        // A TreeMap keyed by bitrate iterates in ascending order, so level 0 is
                        // the lowest bitrate; a repeated bitrate, in any period, replaces the
                        // earlier list.
                        TreeMap<Integer, List<MediaSegment>> levelMap = new TreeMap<>();

                        for (int i = 0; i < manifest.periods.size(); i++) {
                            for (int j = 0; j < manifest.getPeriod(i).adaptationSets.size(); j++) {
                                for (int k = 0; k < manifest.getPeriod(i).adaptationSets.get(j).representations.size(); k++) {
                                    Representation representation = manifest.getPeriod(i).adaptationSets.get(j).representations.get(k);
                                    // Only video representations that have a segment index are
                                    // mapped; audio requests never find an entry.
                                    if (MpdUtils.isVideo(representation.format.mimeType)) {
                                        DashSegmentIndex dashSegmentIndex = representation.getIndex();
                                        if (dashSegmentIndex != null) {
                                            int str_level = representation.format.bitrate;
                                            List<MediaSegment> segmentList = new LinkedList<>();
                                            String str_mpd_url = representation.baseUrl;
                                            // With an offset of 0, segment numbers reach
                                            // getSegmentUrl and getDurationUs unchanged; a first
                                            // number 5 and a count of 3 give 5, 6 and 7.
                                            long firstSegmentNum = (long) 0;
                                            long segmentNum = dashSegmentIndex.getFirstSegmentNum() + firstSegmentNum;
                                            long lastSegmentNum = segmentNum + dashSegmentIndex.getSegmentCount(manifest.getPeriodDurationUs(i)) - 1;

                                            // The upper bound is inclusive, so the last segment
                                            // number is the first segment number plus the
                                            // segment count minus one.
                                            for (long index = segmentNum; index <= lastSegmentNum; index++) {
                                                RangedUri cur_range_uri = dashSegmentIndex.getSegmentUrl(index - firstSegmentNum);
                                                // Microseconds to milliseconds by integer division,
                                                // so 2002500 us becomes 2002 ms.
                                                long dur = dashSegmentIndex.getDurationUs(index, manifest.getPeriodDurationUs(i)) / 1000;
                                                MediaSegment mediaSegment = new MediaSegment(cur_range_uri, dur, str_mpd_url);
                                                segmentList.add(mediaSegment);
                                            }
                                            levelMap.put(str_level, segmentList);
                                        }
                                    }
                                }
                            }
                        }
                        HashMap<String, MediaSegment> hashMap = new HashMap<>();
                        HashMap<Integer, List<MediaSegment>> hashMap2 = new HashMap<>();
                        Iterator<Map.Entry<Integer, List<MediaSegment>>> iterator = levelMap.entrySet().iterator();
                        // Bitrates 800000, 300000 and 1500000 get levels 0 for 300000, 1 for
                        // 800000 and 2 for 1500000.
                        for (int level = 0; iterator.hasNext(); level++) {
                            Map.Entry<Integer, List<MediaSegment>> entry = iterator.next();
                            Iterator<MediaSegment> iterator2 = entry.getValue().iterator();
                            while (iterator2.hasNext()) {
                                MediaSegment mediaSegment = iterator2.next();
                                mediaSegment.level = level;
                                RangedUri rangedUri = mediaSegment.rangedUri;
                                long length = rangedUri.length;
                                String range = null;
                                // A length of -1 means no byte range and gives a null range;
                                // otherwise the end is inclusive, so start 1000 and length 500
                                // give "bytes=1000-1499", which must match the player's Range for
                                // handleMediaFile to find the same id.
                                if (length != -1) {
                                    long start = rangedUri.start;
                                    range = String.format(Locale.ENGLISH, "bytes=%d-%d", start, start + length - 1);
                                }
                                // Two segments with the same generated id leave only the later one
                                // in the map.
                                hashMap.put(mediaSegment.segId = generator.onSegmentId(mediaSegment.urlString, range), mediaSegment);
                            }
                            hashMap2.put(level, entry.getValue());
                        }
                        // Live entries are added only for new ids, so a segment keeps the level it
                        // was first mapped with across manifest refreshes; VOD entries are
                        // overwritten by putAll.
                        if (MpdProxy.this.isLive()) {
                            for (Map.Entry<String, MediaSegment> item : hashMap.entrySet()) {
                                String key = item.getKey();
                                MediaSegment value = item.getValue();
                                if (MpdProxy.this.segmentMapLive.get(key) == null) {
                                    MpdProxy.this.segmentMapLive.put(key, value);
                                }
                            }
                        } else {
                            MpdProxy.this.segmentMapVod.putAll(hashMap);
                        }
                        // The level map goes to the scheduler only when a tracker exists and its
                        // pool is a DashScheduler.
                        PeerTracker tracker = MpdProxy.this.tracker;
                        BaseP2pScheduler connectionPool = tracker == null ? null : tracker.connectionPool;
                        DashScheduler dashScheduler = null;
                        if (connectionPool instanceof DashScheduler) {
                            dashScheduler = (DashScheduler) connectionPool;
                        }
                        if (dashScheduler != null) {
                            dashScheduler.levelMap = hashMap2;
                        }
                    });
                    // Measured right after the task is handed to the pool, so this time covers
                    // submitting, not the mapping.
                    long mappingEnd = System.currentTimeMillis();
                    if (DebugLogger.isDebug())
                        Logger.d("mapping mpd take " + (mappingEnd - parseEnd) + " ms");
                    if (DebugLogger.isDebug())
                        Logger.d("response mpd status " + response.getStatus() + " contentType " + response.getContentType() + " length " + response.getData().length);
                    // The player receives the interceptor's bytes with the origin's status and
                    // content type.
                    response2 = Response.newFixedLengthResponse(response.getStatus(), response.getContentType(), new ByteArrayInputStream(rewritedMpd), (long) rewritedMpd.length);
                } catch (IOException e2) {
                    e2.printStackTrace();

                    if (e2.getMessage() != null) {
                        String messageByError = e2.getMessage();
                        Logger.e(messageByError);
                    }
                    if (response != null) {
                        response2 = Response.newFixedLengthResponse(response.getStatus(), response.getContentType(), new String(response.getData(), StandardCharsets.UTF_8));
                    } else {
                        response2 = Response.newFixedLengthResponse(Status.SERVICE_UNAVAILABLE, "", "");
                    }
                }
                return response2;
            } else {
                // media
                String mediaName = uri.substring(
                        uri.lastIndexOf(MpdProxy.this.getConfig().getMediaFileSeparator()) + 1
                );
                // A path counts as media when its last name is in the configured list or the
                // interceptor calls it a segment; if the separator is absent, lastIndexOf gives -1
                // and the whole path is compared.
                if (!MpdProxy.this.getConfig().getDashMediaFiles().contains(mediaName)) {
                    DashInterceptor dashInterceptor = MpdProxy.this.getConfig().getDashInterceptor();
                    if (!dashInterceptor.isMediaSegment(url.toString())) {
                        Logger.i("handle other file");
                        String otherUrl = url.toString();
                        if (DebugLogger.isDebug()) Logger.d("handle other file " + url);
                        return MpdProxy.this.handleOtherFile(
                                otherUrl,
                                reqRange,
                                MpdProxy.this.getConfig().getHttpHeadersForDash()
                        );
                    }
                }
                Logger.i("handle media file");
                // Counted before handleMediaFile, so the first media request sees a count of 1 and
                // resets the predictor.
                MpdProxy.this.setMediaRequestCount(MpdProxy.this.getMediaRequestCount() + 1);
                return handleMediaFile(url.toString(), reqRange, headers);
            }
        }

        private Response handleMediaFile(
                String url,
                String reqRange,
                Map<String, String> headers
        ) {
            // && binds tighter than ||, so this is (fast startup and at most 3 media requests and
            // no headers) or an interceptor bypass; a Range header or config headers rule out the
            // fast-startup case.
            boolean byPass = MpdProxy.this.getConfig().isFastStartup()
                    && MpdProxy.this.getMediaRequestCount() <= 3
                    && headers.isEmpty() || MpdProxy.this.getConfig().getDashInterceptor().shouldBypassSegment(url);
            if (MpdProxy.this.getMediaRequestCount() == 1) {
                Logger.i("engine reset BufferedPredictor");
                BufferedPredictor.Companion.getInstance().reset();
            }

            // Built from the request URL and Range the same way as in the mapping task, so a hit
            // needs both to match.
            String segId = MpdProxy.this.getConfig().getDashSegmentIdGenerator().onSegmentId(url, reqRange);
            MediaSegment segment = MpdProxy.this.isLive() ? MpdProxy.this.segmentMapLive.get(segId) : MpdProxy.this.segmentMapVod.get(segId);
            if (byPass) {
                Logger.i("byPass " + url);
                if (segment != null) {
                    // Bypassed segments still feed the predictor when mapped.
                    BufferedPredictor.Companion.getInstance().addDurationMs(segment.durationMs);
                }
                return MpdProxy.this.handleOtherFile(url, reqRange, MpdProxy.this.getConfig().getHttpHeadersForDash());
            }
            long segmentDurationMs = 0L;
            DashSegment dashSegment;
            // An unmapped segment loads as level 0 with duration 0, so it changes neither target
            // duration nor predictor.
            if (segment == null) {
                // new segment
                dashSegment = new DashSegment(0, url, reqRange, MpdProxy.this.getConfig());
            } else {
                segmentDurationMs = segment.durationMs;
                // The target duration is taken from the first mapped segment and kept afterwards.
                if (MpdProxy.this.getTargetDurationMs() == 0L) {
                    MpdProxy.this.setTargetDurationMs(segmentDurationMs);
                }
                dashSegment = new DashSegment(segment.level, url, reqRange, MpdProxy.this.getConfig());
                // 记录最后请求的分层
                PeerTracker.lastLevel = segment.level;
            }

            // try p2p, then http
            ResponseStream stream;
            if (MpdProxy.this.isConnected()) {
                // p2p
                Status status = reqRange != null ? Status.PARTIAL_CONTENT : Status.OK;
                Logger.i("scheduler load segment " + dashSegment.getSegId() + " range " + dashSegment.getRange());
                dashSegment.setHeaders(headers);
                SegmentBase ret = MpdProxy.this.tracker.connectionPool.loadSegment(dashSegment);
                // A loaded buffer is preferred over a stream.
                if (ret != null && ret.getBuffer() != null) {
                    String contentType = ret.getContentType();
                    long contentLength = ret.getBuffer().length;
                    // 将byte[]转换成InputStream
                    ByteArrayInputStream inputStream = new ByteArrayInputStream(ret.getBuffer());
                    stream = new ResponseStream("", status, contentType, contentLength, inputStream);
                } else if (ret != null && ret.getStream() != null) {
                    stream = new ResponseStream(
                            "", status, ret.getContentType(),
                            ret.getContentLength(), ret.getStream());
                } else {
                    GlobalInstance.Companion.getInstance().emitOtherException(new EngineException("request media failed"));
                    // With headers present and a status reported by the scheduler, that status is
                    // returned with an empty body; otherwise the request falls back to
                    // handleOtherFile.
                    if (!headers.isEmpty()
                            && ret != null
                            && ret.getStatusCode() != 0
                    ) {
                        int statusCode = ret.getStatusCode();
                        Status findStatus = Status.lookup(statusCode);
                        return Response.newFixedLengthResponse(findStatus, "", "");
                    }
                    Logger.w("request media failed, redirect to " + url);
                    return MpdProxy.this.handleOtherFile(url, reqRange, MpdProxy.this.getConfig().getHttpHeadersForDash());
                }
            } else {
                // http
                Logger.i("engine load segment " + dashSegment.getSegId() + " range " + dashSegment.getRange() + " segId " + segId);
                long start = System.currentTimeMillis();
                // Without a P2P connection the segment streams from the origin with the config
                // headers and the player's Range.
                stream = MpdProxy.this.requestStreamFromNetwork(
                        url,
                        reqRange,
                        MpdProxy.this.getConfig().getHttpHeadersForDash()
                );
                long end = System.currentTimeMillis();
                if (DebugLogger.isDebug()) {
                    Logger.d("request media take " + (end - start) + " ms");
                }
            }
            // Only the first media response does this: it records that content type as the default
            // for DashSegment and starts performRangeRequest on the segment URL.
            if (!MpdProxy.this.rangeTested) {
                MpdProxy.this.rangeTested = true;
                DashSegment.defaultContentType = stream.getContentType();
                MpdProxy.this.performRangeRequest(url);
            }
            // Only mapped segments add duration here.
            if (segmentDurationMs > 0L) {
                if (DebugLogger.isDebug()) {
                    Logger.d("BufferedPredictor addDurationMs " + segmentDurationMs);
                }
                BufferedPredictor.Companion.getInstance().addDurationMs(segmentDurationMs);
            }
            // Status, type, length and body come from whichever path produced the stream.
            return Response.newFixedLengthResponse(
                    stream.getStatus(), stream.getContentType(), stream.getStream(),
                    stream.getContentLength()
            );
        }

    }

}
