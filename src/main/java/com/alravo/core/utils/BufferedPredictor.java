/*
 * Keeps a running total of buffered milliseconds since the last reset and reports how much of it
 * remains, resetting itself once that time has passed.
 */
package com.alravo.core.utils;

public final class BufferedPredictor {
    public static final Companion companion = new Companion();
    public long lastResetTime;
    public long bufferedMillis;

    public static final class Companion extends SingletonHolder<BufferedPredictor> {
        @Override
        public f.m.a.a_2<BufferedPredictor> getCreator() {
            return () -> new BufferedPredictor();
        }
    }

    public final long getRemainingMillis() {
        // For example, a reset at t=10000 followed by adding 5000 leaves 3000 at t=12000, which is
        // returned as 4500 with the fixed 1500 margin; at t=16000 the value is negative, so it
        // resets and returns 0.
        long currentTimeMillis = (this.lastResetTime + this.bufferedMillis) - System.currentTimeMillis();
        if (currentTimeMillis >= 0) {
            return currentTimeMillis + 1500;
        }
        reset();
        return 0;
    }

    public final void addBuffered(long j) {
        this.bufferedMillis += j;
    }

    public final void reset() {
        c.k.a.i_2.c("BufferedPredictor reset");
        this.lastResetTime = System.currentTimeMillis();
        this.bufferedMillis = 0;
    }
}
