/*
 * Immutable holder of a limit, buffer size and Route settings, created only through Builder, whose
 * public fields are copied once by build(), so later builder changes do not affect configs already
 * built.
 */
package app.cache.transport;

import app.discovery.rpc.Route;

public class TransportConfig {

    final public int limit;
    final public int bufferSize;
    final public Route settings;

    private TransportConfig(Builder builder) {
        settings = builder.settings;
        limit = builder.limit;
        bufferSize = builder.bufferSize;
    }

    public static class Builder {

        public int limit;
        public int bufferSize;
        public Route settings;


        public TransportConfig build() {
            TransportConfig config = new TransportConfig(this);
            return config;
        }
    }
}
