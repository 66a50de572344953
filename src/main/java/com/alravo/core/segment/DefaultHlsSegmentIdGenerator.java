/*
 * Builds a segment id by joining the stream id and sequence number with a hyphen.
 */
package com.alravo.core.segment;

public final class DefaultHlsSegmentIdGenerator implements HlsSegmentIdGenerator{
    @Override
    public String onSegmentId(String streamId, long sn, String url, String segId) {
        return streamId + "-" + sn;
    }
}
