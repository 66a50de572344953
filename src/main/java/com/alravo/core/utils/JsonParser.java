/*
 * Holds one shared converter for turning text into typed values. fromJson turns any parse failure
 * into null, and fromJsonArray converts each element of an array into a list of the requested
 * class, keeping the array's order.
 */
package com.alravo.core.utils;

import c.f.d.n;

import java.util.ArrayList;
import java.util.List;

public final class JsonParser {
    public static final JsonParser instance = new JsonParser();
    public static final c.f.d.i_2 gson = new c.f.d.i_2();

    public final <T> T fromJson(String str, Class<T> cls) {
        f.m.b.d_2.d(cls, "clazz");
        c.f.d.i_2 gson = JsonParser.gson;
        f.m.b.d_2.d(gson, "gson");
        f.m.b.d_2.d(cls, "clazz");
        try {
            // Any exception, including a type mismatch, gives null, so callers can't tell bad
            // input from a missing value.
            return (T) gson.c(str, cls);
        } catch (Exception ignored) {
            return null;
        }
    }

    public final <T> List<T> fromJsonArray(c.f.d.k_2 array, Class<T> cls) {
        f.m.b.d_2.d(array, "array");
        f.m.b.d_2.d(cls, "cls");
        ArrayList arrayList = new ArrayList();
        for (n element : array) {
            // A null element is added as null without conversion; unlike fromJson, a conversion
            // failure here is not caught and propagates to the caller.
            Object value = element == null ? null : gson.b(new c.f.d.c0.c0.f_2(element), cls);
            arrayList.add(c.f.a.d.a_2.W0(cls).cast(value));
        }
        return arrayList;
    }
}
