/*
 * Builds an HLS segment id from the URL text after optional query trimming. The leading scheme is
 * stripped, and any range is appended after a pipe.
 */
package com.alravo.core.segment;

import f.p.h_2;

import java.util.regex.Pattern;

final public class StrictHlsSegmentIdGenerator implements HlsSegmentIdGenerator {
    @Override
    public String onSegmentId(String streamId, long sn, String segmentUrl, String range) {
        if (h_2.b(segmentUrl, "?", false, 2))
            segmentUrl = segmentUrl.substring(0, h_2.j(segmentUrl, '?', 0, false, 6));
        if (h_2.C(segmentUrl, "http", false, 2)) {
            Pattern pattern = Pattern.compile("(http|https):\\/\\/");
            String replacement = "";
            String replaceFirst = pattern.matcher(segmentUrl).replaceFirst(replacement);
            segmentUrl = replaceFirst;
        }
        // For example, "cdn/a.ts" with range "0-99" yields "cdn/a.ts|0-99".
        if (range != null) segmentUrl += "|" + range;
        return segmentUrl;
    }
}
