/*
 * Immutable description of how a data channel delivers messages: a ReliabilityType, whether
 * ordering is dropped, and an mRexmitMs value, each set once by the constructor.
 */
package com.galvilor.libdc;

public final class Reliability {
    public final ReliabilityType mType;

    public final boolean mUnordered;

    public final long mRexmitMs;

    /**
     * No check ties mRexmitMs to mType, so any long is stored exactly as given.
     */
    public Reliability(ReliabilityType type, boolean unordered, long rexmitMs) {
        mType = type;
        mUnordered = unordered;
        mRexmitMs = rexmitMs;
    }

    public long getRexmitMs() {
        return mRexmitMs;
    }

    public ReliabilityType getType() {
        return mType;
    }

    public boolean getUnordered() {
        return mUnordered;
    }

    @Override
    public String toString() {
        return "Reliability{" + "mType=" + mType + "," + "mUnordered=" + mUnordered + "," + "mRexmitMs=" + mRexmitMs + "}";
    }
}
