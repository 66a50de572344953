/*
 * Wraps a response body so that reading it reports progress to a ProgressListener. Length and
 * content type are delegated to the wrapped body, while source() wraps the original source in a
 * ProgressForwardingSource on first use.
 */
package com.alravo.core.segment;

import h.c0;
import h.m0;

import i.i_2;

public final class ProgressResponseBody extends m0 {

    public i_2 cachedSource;
    public final m0 responseBody;
    public final ProgressListener progressListener;

    public ProgressResponseBody(m0 responseBody, ProgressListener progressListener) {
        super();
        this.responseBody = responseBody;
        this.progressListener = progressListener;
    }

    public final m0 getResponseBody() {
        return responseBody;
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public c0 contentType() {
        return responseBody.contentType();
    }

    @Override
    public i_2 source() {
        // The wrapped source is created once and cached, so later calls return the same object and
        // bytes are not reported twice.
        if (cachedSource == null) {
            i_2 source = responseBody.source();
            // Buffer a source that reports read progress to the listener
            cachedSource = c.f.a.d.a_2.m(new ProgressForwardingSource(this, source));
        }
        i_2 buffered = cachedSource;
        return buffered;
    }
}
