/*
 * DASH segment model whose id comes from the config's DASH id generator, keyed by URL and byte
 * range. The stream id is fixed at -1. The range is kept for callers, and the content type defers
 * to the base class.
 */
package com.alravo.core.segment;

import com.alravo.core.p2p.P2pConfig;

public class DashSegment extends SegmentBase {
    private final String range;

    public static final Companion Companion = new Companion();
    /**
     * Mutable static shared across the process; the setter changes the value every caller of the
     * getter sees.
     */
    public static String defaultContentType = "video/mp4";

    public DashSegment(int sn, String urlString, String range, P2pConfig config) {
        // The segment id is computed inline in the super call. Equal URL and range pairs receive
        // whatever ids the configured generator maps them to.
        super(-1L, config.getDashSegmentIdGenerator()
                .onSegmentId(urlString, range), sn, urlString);
        this.range = range;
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
        // Only the sequence number and segment id are printed. URL and range are left out.
        return new StringBuilder("DashSegment{, SN=").append(getSN())
                .append(", segId='").append(getSegId())
                .append("'}").toString();
    }

    public static final class Companion {
    }

}
