/*
 * Adds a createDataChannel overload that supplies a default reliable DataChannelInit when init is
 * null.
 */
package com.galvilor.libdc

fun PeerConnection.createDataChannel(
    label: String,
    init: DataChannelInit? = null): DataChannel {
    val finalInit = init ?: DataChannelInit(Reliability(ReliabilityType.RELIABLE, false, 0L), false, null, "")
    return createDataChannel(label, finalInit)
}
