/*
 * Builds the answering side's connection from the remote offer. peerConnection becomes null if
 * createConnection fails.
 */
package com.alravo.core.p2p

internal class PeerChannelReceiveOfferTask(private val channel: PeerChannel,
                                                      private val sdpDescription: String?) : () -> Unit {

    override fun invoke() {
        channel.peerConnection = channel.createConnection(false, sdpDescription)
    }
}
