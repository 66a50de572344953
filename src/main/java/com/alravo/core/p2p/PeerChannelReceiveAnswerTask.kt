/*
 * Applies the remote answer SDP to the existing connection, then retries the candidates that
 * PeerChannelReceiveCandidateTask stored while signaling was not ready.
 */
package com.alravo.core.p2p

import c.k.a.i_2
import com.alravo.core.utils.CoreUtils

internal class PeerChannelReceiveAnswerTask(private val channel: PeerChannel,
                                                       private val sdpdescription: String?) : () -> Unit {

    override fun invoke() {
        // Returns early without touching pendingCandidates, so stored candidates remain.
        if (channel.peerConnection == null || sdpdescription == null) {
            return
        }

        try {
            channel.peerConnection!!.setRemoteDescription(sdpdescription)
        } catch (e: Exception) {
            i_2.b(CoreUtils.stackTraceToString(e))
            return
        }

        // For each candidate that fails, the signaling, gathering and ICE states are read into a
        // diagnostic message, and the loop continues.
        if (!channel.connected && PeerChannel.isSignalingReady(channel)) {
            channel.pendingCandidates.forEach {
                try {
                    it ?: return@forEach
                    i_2.a("${channel.label} addRemoteCandidate from pendingCandidates")
                    channel.peerConnection!!.addRemoteCandidate(it.candidate, it.sdpMid)
                } catch (e: Exception) {
                    i_2.b(CoreUtils.stackTraceToString(e))
                    val signalingState = channel.peerConnection!!.signalingState().toString()
                    val gatheringState = channel.peerConnection!!.gatheringState().toString()
                    val iceState = channel.peerConnection!!.state().toString()
                    i_2.e("signalingState $signalingState gatheringState $gatheringState iceState $iceState")
                }
            }
        }
        // Runs whenever the remote description was set, so candidates skipped because the channel
        // was connected or not ready, or that failed, are discarded.
        channel.pendingCandidates.clear()
    }
}
