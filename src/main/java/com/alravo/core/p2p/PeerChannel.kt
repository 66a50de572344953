/*
 * Wraps one peer connection and its single data channel for a labelled link, turning callbacks
 * from the libdc library into PeerChannelListener calls. The initiator builds its connection and
 * data channel on the executor during construction, while the answering side builds them when
 * PeerChannelReceiveOfferTask calls createConnection with the remote SDP. Local descriptions and
 * candidates become JSON signals that go to the listener, or wait in pendingSignals until
 * attachListener replays them. The volatile flags are shared by callback threads, the executor and
 * the task classes. dispose tears down on the executor and then shuts it down, after which
 * runOnExecutor drops every block.
 */
package com.alravo.core.p2p

import c.f.d.q
import c.k.a.i_2
import com.galvilor.libdc.Configuration
import com.galvilor.libdc.DcEvent
import com.galvilor.libdc.DcMessageCallback
import com.galvilor.libdc.IceServer
import com.galvilor.libdc.IceServerRelayType
import com.galvilor.libdc.IceServerType
import com.galvilor.libdc.IceState
import com.galvilor.libdc.LibDC
import com.galvilor.libdc.PeerConnection
import com.galvilor.libdc.SignalingState
import com.galvilor.libdc.createDataChannel
import com.alravo.core.logger.DebugLogger
import com.alravo.core.utils.CoreUtils
import com.alravo.core.utils.JsonUtils
import java.nio.ByteBuffer
import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * PeerChannel.kt
 *
 * Class that manages RTCPeerConnection.
 */
class PeerChannel(val label: String,
                  initiator: Boolean,
                  var listener: PeerChannelListener?,
                  iceServers: ArrayList<IceServerConfig>) {
    /**
     * Set by an ICE CONNECTED state or by the data channel opening. While it is false, incoming
     * messages are dropped; once it is true, local candidates are no longer sent and remote ones
     * are ignored.
     */
    @Volatile var connected = false
    @Volatile var destroyed = false
    /**
     * Stays true from dispose() until the executor finishes teardown, and in that window fail and
     * close callbacks are suppressed.
     */
    @Volatile var disposing = false // disposing means close, plz note that disposing is different from destroyed
    @Volatile var peerConnection: PeerConnection? = null
    @Volatile var dataChannel: com.galvilor.libdc.DataChannel? = null
    /**
     * A single thread, so connection setup, message delivery and teardown run strictly in the
     * order they were submitted.
     */
    val executor: ExecutorService = Executors.newSingleThreadExecutor()
    private var config: Configuration
    /**
     * Signals produced while no listener is attached. They are cleared when the data channel
     * opens.
     */
    val pendingSignals: ConcurrentLinkedQueue<q> = ConcurrentLinkedQueue()
    /**
     * Remote candidates that could not be applied yet. PeerChannelReceiveAnswerTask retries and
     * then clears them.
     */
    internal val pendingCandidates = CopyOnWriteArrayList<PendingCandidate?>()
    /**
     * 64 * 1024 = 65536 bytes, used both as the data channel's low-water threshold and by
     * isBufferFull.
     */
    private val BUFFERED_AMOUNT_LOW_THRESHOLD = 1024 * 64
    // Called once with true when the send buffer drains below the threshold
    var bufferedAmountLowCallback: ((Boolean) -> Unit)? = null

    companion object {
        /**
         * Requires a connection that is not waiting for the answer to its own offer, so an
         * initiator defers remote candidates until the answer is applied.
         */
        internal fun isSignalingReady(channel: PeerChannel): Boolean {
            return channel.peerConnection != null && channel.peerConnection!!.signalingState() != SignalingState.HAVELOCALOFFER
        }

        internal fun invokeBlock(block: () -> Unit) {
            block()
        }

        /**
         * Produces {"type":"offer"|"answer","sdp":...}, and LinkedHashMap keeps that key order.
         * Nothing is emitted after destroyed, and a null sdp throws at the non-null assertion.
         */
        private fun onLocalDescription(channel: PeerChannel, initiator: Boolean, sdp: String?) {
            val type = if (initiator) "offer" else "answer"
            if (channel.destroyed) {
                return
            }
            val jsonMap = LinkedHashMap<String, Any>()
            jsonMap["type"] = type
            jsonMap["sdp"] = sdp!!
            val signal = JsonUtils.mapToJson(jsonMap)
            val listener = channel.listener
            if (listener == null) {
                channel.pendingSignals.add(signal)
            } else {
                listener.onSignal(signal)
            }
        }

        /**
         * Produces
         * {"candidate":{"sdpMLineIndex":0,"sdpMid":mid,"candidate":...},"type":"candidate"}, with
         * the line index fixed at 0 whatever the mid is. Candidates found after connecting are not
         * signalled.
         */
        private fun onLocalCandidate(channel: PeerChannel, candidate: String?, mid: String?) {
            if (channel.destroyed) {
                return
            }
            if (channel.connected) {
                if (DebugLogger.isDebug()) i_2.a("${channel.label} already connected")
            } else {
                val jsonMap = LinkedHashMap<String, Any>()
                val message = LinkedHashMap<String, Any>()
                message["sdpMLineIndex"] = 0
                message["sdpMid"] = mid!!
                message["candidate"] = candidate!!
                jsonMap["candidate"] = message
                jsonMap["type"] = "candidate"
                val json = JsonUtils.mapToJson(jsonMap)
                val listener = channel.listener
                if (listener == null) {
                    channel.pendingSignals.add(json)
                } else {
                    listener.onSignal(json)
                }
            }
        }

        /**
         * FAILED and CLOSED report to the listener only when not disposing, while DISCONNECTED
         * always reports. Because dispose clears the listener first, those listener calls find it
         * null after dispose. States not listed change nothing.
         */
        private fun onIceStateChange(channel: PeerChannel, state: IceState) {
            if (channel.destroyed) return
            when (state) {
                IceState.CONNECTED -> {
                    channel.connected = true
                }
                IceState.FAILED -> {
                    channel.connected = false
                    if (!channel.disposing) channel.listener?.peerChannelDidFail()
                }
                IceState.DISCONNECTED -> {
                    channel.connected = false
                    channel.listener?.peerChannelDidDisconnect()
                }
                IceState.CLOSED -> {
                    if (DebugLogger.isDebug()) i_2.a("${channel.label} CLOSED")
                    if (!channel.disposing) {
                        channel.connected = false
                        channel.listener?.peerChannelDidClose()
                    }
                }
                else -> {}
            }
        }

        /**
         * Used on the answering side, where the data channel arrives from the remote peer. A null
         * channel is ignored.
         */
        private fun onRemoteDataChannel(channel: PeerChannel, dc: com.galvilor.libdc.DataChannel?) {
            dc ?: return
            channel.dataChannel = dc
            channel.setupDataChannel(dc)
        }

        /**
         * Queued signals that were never delivered are thrown away once the link is open.
         */
        private fun onDataChannelOpen(channel: PeerChannel, event: DcEvent) {
            channel.connected = true
            channel.pendingSignals.clear()
            channel.listener?.peerChannelDidOpen()
        }

        private fun onDataChannelClosed(channel: PeerChannel, event: DcEvent) {
            i_2.c("DataChannel closed ${channel.label}")
            if (channel.disposing) return
            channel.connected = false
            channel.listener?.peerChannelDidClose()
        }

        private fun onDataChannelLog(channel: PeerChannel, message: String?) {
            i_2.b("datachannel ${channel.label} $message")
        }

        /**
         * The callback is cleared before it runs, so each assignment fires at most once. If the
         * buffer is still above 65536 bytes, it stays set for the next event.
         */
        private fun onBufferedAmountLow(channel: PeerChannel, event: DcEvent) {
            if (channel.bufferedAmountLowCallback != null && !channel.isBufferFull()) {
                val callback = channel.bufferedAmountLowCallback
                channel.bufferedAmountLowCallback = null
                callback?.invoke(true)
            }
        }
    }

    init {
        // Entries with a url go through LibDC.rtcIceServer. Otherwise a host entry becomes a
        // TURN-over-UDP server, and port, username and password must be non-null. An entry with
        // neither url nor host is skipped. The port is narrowed to Short, so 3478 stays 3478 while
        // 50000 becomes -15536.
        val servers = arrayListOf<IceServer>()
        iceServers.forEach { iceServer ->
            if (iceServer.url != null) {
                val url = LibDC.rtcIceServer(iceServer.url!!)
                servers.add(url)
            } else iceServer.host?.let { server ->
                servers.add(IceServer(null, server,
                    iceServer.port!!.toShort(), IceServerType.TURN,
                    iceServer.username!!, iceServer.password!!, IceServerRelayType.TURNUDP))
            }
        }
        this.config = LibDC.rtcConfiguration(servers)
        // Runs asynchronously, so peerConnection is null until this block executes.
        if (initiator) runOnExecutor {
            if (DebugLogger.isDebug()) i_2.a("createPeerConnection for $label")
            peerConnection = createConnection(true, null)
        }
    }

    /**
     * Returns null when creation fails, when the remote SDP is rejected, or when the initiator's
     * data channel cannot be created. An answerer with a null remoteSdp gets a connection without
     * a data channel handler.
     */
    fun createConnection(initiator: Boolean, remoteSdp: String?) : PeerConnection? {
        val connection = PeerConnection.create(config)
        if (connection == null) {
            i_2.b("$label peerConnection == null")
            return null
        }
        connection.onLocalDescription {
            onLocalDescription(this, initiator, it)
        }
        setupConnection(connection)
        if (!initiator && remoteSdp != null) {
            try {
                connection.setRemoteDescription(remoteSdp)
            } catch (e: Exception) {
                i_2.b(CoreUtils.stackTraceToString(e))
                return null
            }
            connection.onDataChannel { dc -> onRemoteDataChannel(this, dc) }
        } else if (initiator) {
            var datachannel: com.galvilor.libdc.DataChannel? = null
            try {
                datachannel = connection.createDataChannel(label)
            } catch (e: Exception) {
                i_2.b(CoreUtils.stackTraceToString(e))
            }
            datachannel ?: run { i_2.b("$label datachannel == null"); return null }
            dataChannel = datachannel
            setupDataChannel(datachannel)
        }
        return connection
    }

    /**
     * The listener and flags change at once on the caller's thread, but closing waits behind
     * blocks already queued on the executor. If the executor is already shut down, the teardown
     * block is not run.
     */
    fun dispose() {
        if (DebugLogger.isDebug()) i_2.a("dispose simplechannel $label")
        listener = null
        connected = false
        disposing = true
        runOnExecutor {
            if (dataChannel != null) {
                dataChannel?.close()
                dataChannel = null
            }
            if (peerConnection != null) {
                peerConnection?.close()
                peerConnection = null
            }
            destroyed = true
            disposing = false
            if (!executor.isShutdown) executor.shutdown()
        }
    }

    /**
     * Messages are handed to the executor, so listener calls keep their order relative to other
     * queued work. Text frames are parsed as JSON before delivery.
     */
    private fun setupDataChannel(dc: com.galvilor.libdc.DataChannel) {
        dc.setBufferedAmountLowThreshold(BUFFERED_AMOUNT_LOW_THRESHOLD)
        dc.onMessage(object : DcMessageCallback {
            override fun onBinary(msg: ByteArray) {
                if (!connected) return
                runOnExecutor {
                    listener?.didReceiveBinaryMessage(
                        ByteBuffer.wrap(msg)
                    )
                }
            }

            override fun onText(msg: String) {
                if (!connected) return
                runOnExecutor {
                    listener?.didReceiveJSONMessage(JsonUtils.parseJson(msg))
                }
            }
        })
        dc.onBufferedAmountLow { onBufferedAmountLow(this, it) }
        dc.onOpen { onDataChannelOpen(this, it) }
        dc.onClosed { onDataChannelClosed(this, it) }
        dc.onError { onDataChannelLog(this, it) }
    }

    private fun setupConnection(connection: PeerConnection) {
        connection.onStateChange { state -> onIceStateChange(this, state) }
        connection.onLocalCandidate { candidate, mid ->
            onLocalCandidate(this, candidate, mid)
        }
    }

    /**
     * Set the listener for the the PeerChannel, and emit any queued signals that were pending.
     *
     * @param _listener the new listener to set to
     */
    fun attachListener(_listener: PeerChannelListener) {
        // Signals are replayed without being removed, so attaching again before the channel opens
        // replays them again.
        listener = _listener
        pendingSignals.forEach {
            _listener.onSignal(it)
        }
    }

    /**
     * Blocks submitted after destroy or shutdown are dropped silently. A rejection from execute,
     * such as one caused by a shutdown race, is caught.
     */
    fun runOnExecutor(block: () -> Unit) {
        if (destroyed || executor.isShutdown) {
            return
        }
        try {
            executor.execute { invokeBlock(block) }
        } catch (e: Exception) {
            i_2.b(CoreUtils.stackTraceToString(e))
        }
    }

    /**
     * True only above 65536 buffered bytes. With no data channel the amount counts as 0.
     */
    private fun isBufferFull(): Boolean {
        return (dataChannel?.bufferedAmount() ?: 0) > BUFFERED_AMOUNT_LOW_THRESHOLD
    }

}
