/*
 * Supplies a shared client through Companion.getClient, which returns the holder's instance
 * produced by clientCreator; the creator builds the client from a default builder with no extra
 * settings.
 */
package com.alravo.core.utils;

import h.e0;

public final class HttpClientBase {
    public static final Companion companion = new Companion();
    public static final f.m.a.a_2<e0> clientCreator = new f.m.a.a_2<e0>() {
        @Override
        public e0 invoke() {
            e0.a_2 builder = new e0.a_2();
            e0 client = new e0(builder);
            f.m.b.d_2.c(client, "builder.build()");
            return client;
        }
    };

    public static final class Companion extends SingletonHolder<e0> {
        @Override
        public f.m.a.a_2<e0> getCreator() {
            return HttpClientBase.clientCreator;
        }

        public final e0 getClient() {
            return getInstance();
        }
    }
}
