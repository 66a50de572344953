/*
 * Applies one remote ICE candidate, or stores it in pendingCandidates when signaling is not ready
 * or adding it fails, so that PeerChannelReceiveAnswerTask can retry it.
 */
package com.alravo.core.p2p

import c.k.a.i_2
import com.alravo.core.utils.CoreUtils

internal class PeerChannelReceiveCandidateTask(private val channel: PeerChannel,
                                                        private val candidateMessage: String,
                                                        private val sdpMid: String,
                                                        private val sdpMLineIndex: Int) : () -> Unit {

    override fun invoke() {
        // Such candidates are dropped rather than stored.
        if (channel.peerConnection == null || channel.connected) return
        if (PeerChannel.isSignalingReady(channel)) {
            try {
                channel.peerConnection!!.addRemoteCandidate(candidateMessage, sdpMid)
            } catch (e: Exception) {
                i_2.b(CoreUtils.stackTraceToString(e))
                val signalingState = channel.peerConnection!!.signalingState().toString()
                val gatheringState = channel.peerConnection!!.gatheringState().toString()
                val iceState = channel.peerConnection!!.state().toString()
                i_2.e("${channel.label} addRemoteCandidate error: signalingState $signalingState gatheringState $gatheringState iceState $iceState, store it")
                // sdpMLineIndex is kept in PendingCandidate, but addRemoteCandidate uses only the
                // candidate text and sdpMid.
                channel.pendingCandidates.add(PendingCandidate(candidateMessage, sdpMLineIndex, sdpMid))
            }
        } else {
            // Reached when the connection holds its own local offer, meaning an initiator still
            // waiting for the answer.
            i_2.e("${channel.label} addIceCandidate error: signalingState is ${channel.peerConnection!!.signalingState()}, store it")
            channel.pendingCandidates.add(PendingCandidate(candidateMessage, sdpMLineIndex, sdpMid))
        }
    }
}
