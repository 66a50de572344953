/*
 * Provides accessors that tolerate missing data on parsed objects. The scalar getters return a
 * default (null, false, 0, 0L or 0f) when a member is missing or can't be converted. The object
 * and array getters return a fresh empty value instead of null. Serialization goes through
 * JsonParser's shared converter and turns failures into null or an empty object. getOrElse is the
 * common fallback behind the scalar getters.
 */
package com.alravo.core.utils;

import c.f.d.c0.v;
import c.f.d.n;
import c.f.d.q;

public final class JsonUtils {
    public static final c.f.d.k_2 getJsonArray(q json, String key) {
        f.m.b.d_2.d(json, "<this>");
        f.m.b.d_2.d(key, "key");
        v.e_2 node = json.a.c(key);
        // The found node's value is cast to the array type, so a member of another kind throws
        // ClassCastException instead of giving the empty default.
        c.f.d.k_2 array = (c.f.d.k_2) (node != null ? node.g : null);
        // The empty fallback is a new instance, so adding to it does not change json.
        return array == null ? new c.f.d.k_2() : array;
    }

    public static final q getJsonObject(q json, String key) {
        f.m.b.d_2.d(json, "<this>");
        f.m.b.d_2.d(key, "key");
        q value = json.w(key);
        return value == null ? new q() : value;
    }

    public static final q parseJsonObject(String text) {
        f.m.b.d_2.d(text, "<this>");
        q json = JsonParser.instance.fromJson(text, q.class);
        return json == null ? new q() : json;
    }

    public static final q toJsonObject(Object obj) {
        q json;
        // This converts by round trip, serializing and then parsing again; if either step fails,
        // the result is a fresh empty object.
        String text = toJsonString(obj);
        if (text == null) {
            json = null;
        } else {
            json = JsonParser.instance.fromJson(text, q.class);
        }
        return json == null ? new q() : json;
    }

    public static final String toJsonString(Object obj) {
        c.f.d.i_2 gson = JsonParser.gson;
        f.m.b.d_2.d(gson, "gson");
        String json = null;
        try {
            // Any serialization exception leaves the result null.
            json = gson.g(obj);
        } catch (Exception ignored) {
        }
        return json;
    }

    public static final boolean hasKey(q json, String key) {
        f.m.b.d_2.d(json, "<this>");
        f.m.b.d_2.d(key, "key");
        return json.v(key) != null;
    }

    public static final String getString(q json, String key) {
        f.m.b.d_2.d(json, "<this>");
        f.m.b.d_2.d(key, "key");
        final n element = json.v(key);
        // The conversion runs inside getOrElse, so a member that can't be read as a string yields
        // null instead of throwing.
        return getOrElse(null, new f.m.a.a_2<String>() {
            @Override
            public String invoke() {
                return element == null ? null : element.u();
            }
        });
    }

    public static final boolean getBoolean(q json, String key) {
        f.m.b.d_2.d(json, "<this>");
        f.m.b.d_2.d(key, "key");
        final n element = json.v(key);
        // A missing member gives false, and so does a member that fails to convert, after its
        // stack trace is printed.
        return getOrElse(Boolean.FALSE, new f.m.a.a_2<Boolean>() {
            @Override
            public Boolean invoke() {
                return element == null ? null : Boolean.valueOf(element.e());
            }
        });
    }

    public static final int getInt(q json, String key) {
        f.m.b.d_2.d(json, "<this>");
        f.m.b.d_2.d(key, "key");
        final n element = json.v(key);
        // A missing key gives 0, the same as a stored 0, so callers can't tell the two apart; the
        // long and float getters behave the same way.
        return getOrElse(0, new f.m.a.a_2<Integer>() {
            @Override
            public Integer invoke() {
                return element == null ? null : Integer.valueOf(element.m());
            }
        });
    }

    public static final long getLong(q json, String key) {
        f.m.b.d_2.d(json, "<this>");
        f.m.b.d_2.d(key, "key");
        final n element = json.v(key);
        return getOrElse(0L, new f.m.a.a_2<Long>() {
            @Override
            public Long invoke() {
                return element == null ? null : Long.valueOf(element.t());
            }
        });
    }

    public static final float getFloat(q json, String key) {
        f.m.b.d_2.d(json, "<this>");
        f.m.b.d_2.d(key, "key");
        final n element = json.v(key);
        return getOrElse(Float.valueOf(0.0f), new f.m.a.a_2<Float>() {
            @Override
            public Float invoke() {
                return element == null ? null : Float.valueOf(element.j());
            }
        });
    }

    /**
     * Returns the action's result unless that result is null or the action throws, in which case t
     * is returned; exceptions are printed, not rethrown.
     */
    public static final <T> T getOrElse(T t, f.m.a.a_2<? extends T> action) {
        f.m.b.d_2.d(action, "action");
        try {
            T result = action.invoke();
            if (result != null) {
                t = result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }
}
