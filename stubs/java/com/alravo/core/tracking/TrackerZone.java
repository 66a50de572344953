package com.alravo.core.tracking;

/* Stand-in for the P2P SDK's entry (its engine stays out of the build): the tracker regions. */
public enum TrackerZone {
    Europe, HongKong, USA
}
