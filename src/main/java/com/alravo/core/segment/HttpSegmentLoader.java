/*
 * Fetches one media segment over HTTP with a GET request and reports the outcome to a
 * LoaderCallback. In plain mode the whole body is read into a byte array and passed to onResponse.
 * In stream-block mode, a client carrying a progress interceptor wraps the response body in
 * ProgressResponseBody, so every chunk read from it reaches the anonymous ProgressListener and is
 * appended to a SegmentBuffer. That SegmentBuffer lives in sRef, which the listener and the
 * enqueue callback share, and it is set before the body stream is handed to the callback.
 */
package com.alravo.core.segment;

import c.k.a.i_2;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.alravo.core.logger.DebugLogger;
import com.alravo.core.p2p.LoaderCallback;
import com.alravo.core.p2p.StreamListener;
import com.alravo.core.utils.HttpClientHolder;

import f.m.b.h_2;

import h.b0;
import h.e0;
import h.f0;
import h.g0;
import h.l0;
import h.m0;
import h.y;
import h.z;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Map;

public final class HttpSegmentLoader {

    /**
     * headers may be null; a null httpFactory falls back to the shared holder client;
     * isStreamBlock selects the streaming path instead of reading the whole body at once.
     */
    public static void loadSegment(SegmentBase segment, Map<String, String> headers, final LoaderCallback callback,
                                   h.f_2.a_2 httpFactory, boolean isStreamBlock) {
        String url = segment.getUrlString();
        long segId = segment.getSN();
        int level = segment.getLevel();
        String tcId = segment.getSegId();
        String originMsg = "httploader load segment url: " + url;
        // The Range header is only looked at here to enrich the log text; it is still sent below
        // with the other headers.
        boolean notEmptyHeader = headers != null && headers.containsKey("Range");
        if (notEmptyHeader) {
            originMsg = originMsg + " range " + headers.get("Range");
        }
        if (DebugLogger.isDebugEnabled())   i_2.a(originMsg);

        // Holder for the SegmentBuffer, filled only in onResponse when the content length is
        // positive, so listener calls that arrive while it is null do nothing.
        final h_2<SegmentBuffer> sRef = new h_2<>();
        final ProgressListener progressListener = new ProgressListener() {
            @Override
            public void onError(String reason) {
                i_2.b(reason);
                SegmentBuffer s;
                if ((s = sRef.a) != null) {
                    s.destroy();
                }

            }

            @Override
            public void bodyComplete(byte[] data, String contentType) {
                callback.onResponse(data, contentType);
            }

            @Override
            public void update(ByteBuffer buffer, boolean completed) {
                SegmentBuffer s;
                if ((s = sRef.a) != null) {
                    synchronized (s) {
                        if (buffer.hasRemaining()) {
                            if (completed) {
                                s.completed = true;
                            }
                            synchronized (s.streamListeners) {
                                s.buffers.add(buffer);
                                Iterator it = s.streamListeners.iterator();
                                while (it.hasNext()) {
                                    ((StreamListener)it.next()).onData(buffer.duplicate(), s.completed);
                                }
                            }

                            // Once the segment is complete, listeners are dropped so none receives
                            // further data.
                            if (s.completed) {
                                s.streamListeners.clear();
                            }
                        }
                    }

                }

            }
        };
        e0 singleBlockOkHttpClient = (e0) httpFactory;
        if (singleBlockOkHttpClient == null) {
            HttpClientHolder holder = HttpClientHolder.instance;
            singleBlockOkHttpClient = holder.okHttpClient;
        }
        // For streaming, a client is built from a builder taken from the base client with the
        // progress interceptor added, so reads of this response feed progressListener.
        if (isStreamBlock) {
            e0.a_2 builder = singleBlockOkHttpClient.b();
            builder.a((chain) -> {
                return interceptProgress(progressListener, chain);
            });
            singleBlockOkHttpClient = new e0(builder);
        }

        g0.a_2 builder1 = new g0.a_2();
        builder1.i(url);
        builder1.h("User-Agent");
        builder1 = builder1.c(new h.e_2(false, true, -1, -1, false, false, false, -1, -1, false, false, false, null, null));
        builder1.f("GET", null);
        // Caller headers, such as Range, are added after the defaults.
        if (headers != null) {
            Iterator headerIterator = headers.entrySet().iterator();

            while (headerIterator.hasNext()) {
                Map.Entry<String, String> entry = (Map.Entry) headerIterator.next();
                String key = entry.getKey();
                String value = entry.getValue();
                builder1.a(key, value);
            }
        }

        g0 request = builder1.b();
        FirebasePerfOkHttpClient.enqueue(singleBlockOkHttpClient.a(request), new h.g_2() {
            @Override
            public void onFailure(h.f_2 call, IOException e) {
                // Transport failures are reported with status 0, skipped when call.p() returns
                // true.
                if (!call.p()) {
                    e.printStackTrace();
                    callback.onFailure(segment.getSegId(), 0, false);
                }

            }

            @Override
            public void onResponse(h.f_2 call, l0 response) {
                // The fallback content type depends on the segment subclass; any type other than
                // DashSegment or HlsSegment gets an empty string.
                String defaultContentType;
                if (segment instanceof DashSegment) {
                    DashSegment.Companion.getClass();
                    defaultContentType = DashSegment.defaultContentType;
                } else {
                    if (!(segment instanceof HlsSegment)) {
                        defaultContentType = "";
                    } else {
                        HlsSegment.Companion.getClass();
                        defaultContentType = HlsSegment.defaultContentType;
                    }
                }

                String contentType;
                m0 body;
                try {
                    contentType = response.b("content-type", defaultContentType);
                    // A missing header value is normalised to an empty string so callbacks never
                    // receive null.
                    if (contentType == null) {
                        contentType = "";
                    }

                    body = response.h_4;
                    if (body == null) {
                        throw new Exception("response body is null");
                    }

                    long length = body.contentLength();
                    SegmentLoaderCallback loaderCallback;
                    // In streaming mode the body is left open for the callback to read; reading it
                    // drives update() through the interceptor. With an unknown (-1) or zero length
                    // no buffer is created and null is passed on. A callback that is not a
                    // SegmentLoaderCallback fails the cast and lands in the catch below.
                    if (isStreamBlock) {
                        if (length > 0L) {
                            sRef.a = new SegmentBuffer(segId, level, tcId, (int)length);
                        }

                        loaderCallback = (SegmentLoaderCallback) callback;
                        InputStream stream = body.byteStream();
                        loaderCallback.onResponseStream(stream, contentType, length, sRef.a);
                    } else {
                        // The body is closed right after being read in full, and delivery is again
                        // skipped when call.p() returns true.
                        byte[] data = body.bytes();
                        body.close();
                        if (!call.p()) {
                            callback.onResponse(data, contentType);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Failures after a response carry its HTTP status, e.g. 200 when the body was
                    // null.
                    callback.onFailure(segment.getSegId(), response.e, false);
                }

            }
        });
    }

    /**
     * Proceeds with the chain's request and returns the response unchanged when it has no body;
     * otherwise copies every field into a new response whose body is a ProgressResponseBody,
     * throwing IllegalStateException if the code is negative or the request, protocol or message
     * is missing.
     */
    public static l0 interceptProgress(ProgressListener listener, b0.a_2 chain) throws IOException {
        g0 request = chain.o();
        l0 response = chain.a(request);
        m0 body = response.h_4;
        if (body != null) {
            // Rebuild the response with a body that reports download progress
            g0 responseRequest = response.b;
            f0 protocol = response.c_4;
            int code = response.e;
            if (!(code >= 0)) {
                throw new IllegalStateException("code < 0: " + code);
            }
            if (responseRequest == null) {
                throw new IllegalStateException("request == null");
            }
            if (protocol == null) {
                throw new IllegalStateException("protocol == null");
            }
            if (response.d == null) {
                throw new IllegalStateException("message == null");
            }
            y handshake = response.f_4;
            // Headers are copied into a fresh instance rather than sharing the original.
            z headers = response.g.m().d();
            l0 networkResponse = response.i;
            l0 cacheResponse = response.j;
            l0 priorResponse = response.k;
            long sentRequestAtMillis = response.l;
            long receivedResponseAtMillis = response.m;
            h.r0.g.c_2 exchange = response.n;
            response = new l0(responseRequest, protocol, response.d, code, handshake, headers, new ProgressResponseBody(body, listener), networkResponse, cacheResponse, priorResponse, sentRequestAtMillis, receivedResponseAtMillis, exchange);
        }

        return response;
    }
}
