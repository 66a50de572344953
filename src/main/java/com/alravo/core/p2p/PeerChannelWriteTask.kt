/*
 * Sends binary data on the data channel. A send failure marks the channel disconnected and reports
 * close unless disposing.
 */
package com.alravo.core.p2p

import c.k.a.i_2
import com.alravo.core.utils.CoreUtils
import java.nio.ByteBuffer

internal class PeerChannelWriteTask(private val channel: PeerChannel,
                                               private val data: ByteBuffer) : () -> Unit {

    override fun invoke() {
        if (channel.dataChannel == null || !channel.dataChannel!!.isOpen()) return
        try {
            // array() passes the whole backing array regardless of position and limit. A direct
            // buffer has no accessible array, so it throws, and that case is handled like a send
            // failure.
            channel.dataChannel!!.sendBinary(data.array())
        } catch (e: Exception) {
            i_2.e(CoreUtils.stackTraceToString(e))
            if (!channel.disposing) {
                channel.connected = false
                channel.listener?.peerChannelDidClose()
            }
        }
    }
}
