/*
 * Holds two constants shared by the tracking package: a string decoded from Base64 when the class
 * loads, and the JSON media type built in the static initializer.
 */
package com.alravo.core.tracking;

import com.alravo.core.utils.CoreUtils;

import h.c0;

public final class SignalConstants {
    public static final String decodedDefault = CoreUtils.decodeBase64("d3NzOi8vc2lnbmFsLmNkbmJ5ZS5jb20=");
    public static final c0 jsonMediaType;

    static {
        c0.a_2 companion = c0.f_4;
        c0 mediaType = c0.a_2.a("application/json; charset=utf-8");
        f.m.b.d_2.c(mediaType, "get(\"application/json; charset=utf-8\")");
        jsonMediaType = mediaType;
    }
}
