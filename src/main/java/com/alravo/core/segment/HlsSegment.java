/*
 * HLS segment model that carries a stream id, sequence number, URL and optional byte range. Its
 * segment id is resolved once at construction, by the config's HLS generator or, failing that, by
 * a new default generator. The content type defers to the base class, and a static default type is
 * exposed alongside.
 */
package com.alravo.core.segment;

import com.alravo.core.p2p.P2pConfig;

public class HlsSegment extends SegmentBase {

    private final String range;

    public static final Companion Companion = new Companion();
    /**
     * Mutable static shared by all code reading the HLS default, separate from the DASH one.
     */
    public static String defaultContentType = "video/mp2t";

    public HlsSegment() {
        // Placeholder instance: sequence number 0, stream id -1, empty URL and range, and a
        // freshly built default config. Its id comes from whichever generator that config resolves
        // to.
        this(0, -1L, "", "", new P2pConfig.Builder().build());
    }

    public HlsSegment(int sn, long streamId, String urlString, String range, P2pConfig config) {
        // The resolver is static so it can run inside the super call, before any instance field
        // exists.
        super(streamId, resolveSegmentId(sn, streamId, urlString, range, config), sn, urlString);
        this.range = range;
    }

    // Uses the configured generator, falling back to the default one when it is absent or yields null
    private static String resolveSegmentId(int sn, long streamId, String urlString, String range, P2pConfig config) {
        String onSegmentId = null;
        HlsSegmentIdGenerator hlsSegmentIdGenerator = config.getHlsSegmentIdGenerator();
        if (hlsSegmentIdGenerator != null) {
            // The stream id is handed over as decimal text, so 42 becomes "42". The sequence
            // number and range pass through unchanged.
            onSegmentId = hlsSegmentIdGenerator.onSegmentId(String.valueOf(streamId), sn, urlString, range);
        }
        // A new default generator is created on each fallback and is never kept.
        return onSegmentId == null ? new DefaultHlsSegmentIdGenerator().onSegmentId(String.valueOf(streamId), sn, urlString, range) : onSegmentId;
    }

    public static final String getDefaultContentType() {
        return defaultContentType;
    }

    public static final void setDefaultContentType(String str) {
        defaultContentType = str;
    }

    @Override
    public String getContentType() {
        return super.getContentType();
    }

    public final String getRange() {
        return range;
    }

    @Override
    public void setContentType(String contentType) {
        super.setContentType(contentType);
    }

    @Override
    public String toString() {
        return new StringBuilder("HlsSegment{, SN=").append(getSN())
                .append(", segId='").append(getSegId())
                .append("'}").toString();
    }

    public static final class Companion {
    }

}
