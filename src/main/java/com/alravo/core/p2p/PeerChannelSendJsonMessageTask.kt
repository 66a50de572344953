/*
 * Sends one text message on the data channel and drops it silently when the channel is missing or
 * not open.
 */
package com.alravo.core.p2p

import c.k.a.i_2
import com.alravo.core.utils.CoreUtils

internal class PeerChannelSendJsonMessageTask(private val channel: PeerChannel,
                                                         private val msg: String) : () -> Unit {

    override fun invoke() {
        if (channel.dataChannel == null || !channel.dataChannel!!.isOpen()) return
        try {
            channel.dataChannel!!.sendText(msg)
        } catch (e: Exception) {
            i_2.e(CoreUtils.stackTraceToString(e))
            // A send failure marks the channel disconnected and reports close, unless dispose is
            // already in progress.
            if (!channel.disposing) {
                channel.connected = false
                channel.listener?.peerChannelDidClose()
            }
        }
    }
}
