package com.alravo.core.p2p;

/* Stand-in for the P2P SDK's entry (its engine stays out of the build): the settings it is given. */
import com.alravo.core.tracking.TrackerZone;

public final class P2pConfig {
    public final TrackerZone trackerZone;
    public final double timeOffset;

    private P2pConfig(Builder builder) {
        trackerZone = builder.trackerZone;
        timeOffset = builder.timeOffset;
    }

    public static final class Builder {
        private TrackerZone trackerZone = TrackerZone.Europe;
        private double timeOffset;

        public Builder trackerZone(TrackerZone zone) {
            trackerZone = zone;
            return this;
        }

        public Builder insertTimeOffsetTag(double offset) {
            timeOffset = offset;
            return this;
        }

        public P2pConfig build() {
            return new P2pConfig(this);
        }
    }
}
