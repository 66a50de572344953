/*
 * Immutable settings for opening a data channel: a Reliability, a negotiated flag, an optional id
 * and a protocol string. The constructor sets each value once, and callers read them through the
 * public final fields or the getters.
 */
package com.galvilor.libdc;

public final class DataChannelInit {
    public final Reliability mReliability;

    public final boolean mNegotiated;

    /**
     * This is a boxed Short, so it can be null when no id is given.
     */
    public final Short mId;

    public final String mProtocol;

    public DataChannelInit(Reliability reliability, boolean negotiated, Short id, String protocol) {
        mReliability = reliability;
        mNegotiated = negotiated;
        mId = id;
        mProtocol = protocol;
    }

    public Short getId() {
        return mId;
    }

    public boolean getNegotiated() {
        return mNegotiated;
    }

    public String getProtocol() {
        return mProtocol;
    }

    public Reliability getReliability() {
        return mReliability;
    }

    @Override
    public String toString() {
        return "DataChannelInit{" + "mReliability=" + mReliability + "," + "mNegotiated=" + mNegotiated + "," + "mId=" + mId + "," + "mProtocol=" + mProtocol + "}";
    }
}
