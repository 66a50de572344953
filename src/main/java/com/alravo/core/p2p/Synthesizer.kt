/*
 * Reassembles one segment from fixed 64000-byte packets that arrive from up to two peer
 * DataChannels, one filling the packet array from the front and the other from the back, and
 * streams each packet to registered StreamListeners as it lands. onPiece must first accept a piece
 * header to size bufArr and set the reverse front. receivePieceData then stores packets and moves
 * forwardOffset and reverseOffset toward each other. When they meet, the packets are concatenated,
 * checked against the announced size and passed to SynthesizerListener.onSynthesizerOutput. A
 * java.util.Timer drives checkLoad, which extends the wait, times out the slowest channel,
 * requests the missing middle over HTTP with a Range header, or reports abort or error.
 */
package com.alravo.core.p2p

import app.common.log.Logger
import com.alravo.core.segment.HttpSegmentLoader
import com.alravo.core.segment.SegmentBase
import com.alravo.core.utils.CoreUtils
import java.nio.ByteBuffer
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Holds the state for one segment, identified by sn and dataSize. A non-empty segId must match
 * every incoming piece header. When ext is given, it supplies the segment used for the HTTP
 * fallback and the load timeout.
 */
internal class Synthesizer(
    private val coordinator: SynthCoordinator,
    private val config: P2pConfig,
    private val sn: Long, private val dataSize: Int, segId: String?,
    private val rangeSupported: Boolean,
    listener: SynthesizerListener,
    ext: SynthesizerExt?
) : StreamListenerAdder, Destroyer {
    @Volatile
    var destroyed = false
    private var startTime: Long = 0
    private var firstPieceTime: Long = 0

    /**
     * Lowest packet index filled from the back. It is 10000 until onPiece sets it to attachments,
     * one past the last index, meaning nothing has been filled from the back yet.
     */
    @Volatile
    private var reverseOffset = 0

    /**
     * Highest packet index filled from the front, or -1 if none. The packets still missing are the
     * indices strictly between forwardOffset and reverseOffset.
     */
    @Volatile
    private var forwardOffset = 0
    /**
     * Set once the HTTP range fallback starts, so checkLoad issues at most one range request.
     */
    private var rangeRequested = false
    private var primaryChannel: DataChannel? = null
    private var secondaryChannel: DataChannel? = null
    private var segment: SegmentBase? = null
    private var waitingRemain = false
    /**
     * In milliseconds. checkLoad uses it to extend the wait and shouldAbandon uses it in its
     * budget; setExt replaces the default.
     */
    private var loadTimeout: Long = 2000
    /**
     * Absolute time in milliseconds, set only by scheduleCheck with a positive timeout;
     * shouldAbandon adds loadTimeout to it.
     */
    private var deadline: Long = 0
    /**
     * Only the most recently scheduled task is kept, so destroy and completion cancel just that
     * one.
     */
    private var timeoutTask: TimerTask? = null
    private val timer: Timer

    /**
     * One slot per packet at index dataSn - 1. It stays empty until the first accepted onPiece, so
     * receivePieceData rejects every packet before then.
     */
    @Volatile
    private var bufArr: Array<ByteBuffer?>
    /**
     * Starts with the constructor's sn, segId and dataSize and zero attachments. The first
     * accepted peer header replaces it.
     */
    private var pieceMsg: PieceMsg

    /**
     * Makes cancelDownloads send PIECE_CANCEL messages at most once per synthesizer.
     */
    @Volatile
    private var cancelled = false

    /**
     * Bytes received through receivePieceData with resetIdleTime true; reverseBytes counts the
     * rest. Both are reported in SynthesizerOutput.
     */
    @Volatile
    private var forwardBytes: Int = 0

    @Volatile
    private var reverseBytes: Int = 0

    /**
     * The copy-on-write list lets dispatchBuffer iterate safely while addStreamListener or
     * removeStreamListener change it.
     */
    private val forwardListeners: MutableList<StreamListener>
        = CopyOnWriteArrayList()

    private val reverseListeners: MutableList<StreamListener>
        = CopyOnWriteArrayList()

    /**
     * Buffers already dispatched in each direction, replayed as duplicates to listeners that join
     * later through addStreamListener.
     */
    private val forwardBuffers: MutableList<ByteBuffer>
        = CopyOnWriteArrayList()

    private val reverseBuffers: MutableList<ByteBuffer>
        = CopyOnWriteArrayList()

    @Volatile
    private var listener: SynthesizerListener

    init {
        bufArr = arrayOfNulls(0)
        this.pieceMsg = PieceMsg(sn, segId ?: "", dataSize, 0, 0, false)
        this.listener = listener
        timer = Timer()
        // Sentinels meaning no packet from either side yet; see the field comments.
        forwardOffset = -1
        reverseOffset = 10000
        if (ext != null) {
            this.setExt(ext)
        }
    }

    fun setExt(ext: SynthesizerExt) {
        this.segment = ext.segment
        this.loadTimeout = ext.loadTimeout.toLong()
    }

    /**
     * Calls cancelDownloads while the channels are still attached, because it sends messages
     * through them. After the timer is cancelled, a failed schedule falls into checkLoad, which
     * returns at once because destroyed is set.
     */
    @Synchronized
    override fun destroy() {
        Logger.debug("destroy syn $dataSize-$sn")
        cancelDownloads()
        this.destroyed = true
        this.timeoutTask?.cancel()
        timer.cancel()
        if (this.primaryChannel != null) {
            primaryChannel!!.pieceCallback = null
        }
        primaryChannel = null
        forwardOffset = -1
        if (this.secondaryChannel != null) {
            secondaryChannel!!.pieceCallback = null
        }
        secondaryChannel = null
        reverseOffset = 10000
        abortListeners()
        forwardBuffers.clear()
        reverseBuffers.clear()
    }

    fun cancelDownloads() {
        if (this.cancelled) {
            return
        }
        this.cancelled = true
        for (channel in listOfNotNull(
            this.primaryChannel,
            this.secondaryChannel
        )) {
            val sn = this.pieceMsg.sn
            val level = this.pieceMsg.level
            val segId = this.pieceMsg.segId
            // Channels with two or fewer packets left are allowed to finish. No cancel is sent
            // when the segment has no segId.
            if ((segId == "") || !channel.isDownloading || channel.remainAttachments <= 2) continue
            Logger.debug("cancel download $sn remain packets ${channel.remainAttachments}")
            channel.requestTime = 0L
            val payload: MutableMap<String, Any> = LinkedHashMap()
            payload["event"] = "PIECE_CANCEL"
            payload["seg_id"] = segId
            payload["sn"] = sn
            if (sn >= 0) {
                payload["level"] = level
            }
            channel.sendJson(payload)
        }
    }

    fun logParallel() {
        val sn = this.pieceMsg.sn
        val segId = this.pieceMsg.segId
        val level = this.pieceMsg.level
        if (segId != "") {
            Logger.debug("syn parallel loading $segId")
        } else {
            Logger.debug("syn parallel loading $level-$sn")
        }
    }

    fun segIdOrNull(): String? {
        return if (pieceMsg.segId == "") null else pieceMsg.segId
    }

    /**
     * Decides whether to keep waiting for peers instead of falling back. It refuses when there is
     * no timeout, no channel, or any attached stream listener. Otherwise it grants the grace
     * periods below, then compares the summed channel speed with remaining bytes divided by the
     * timeout.
     */
    fun canWaitForRemain(loadTimeoutInMillis: Long): Boolean {
        if (loadTimeoutInMillis <= 0 || this.noChannels()) {
            return false
        }
        if (this.forwardListeners.size + this.reverseListeners.size > 0) {
            return false
        }
        val now = System.currentTimeMillis()
        val elapsedTime = now - startTime
        // The grace periods are the first 500 ms after a channel attached, and the first second if
        // a header arrived and the timeout exceeds 3000 ms.
        if (elapsedTime < 500) {
            return true
        }
        if (elapsedTime < 1000 && firstPieceTime > 0 && loadTimeoutInMillis > 3000) {
            return true
        }
        if (firstPieceTime == 0L || loadTimeoutInMillis <= 0) {
            return false
        }
        val rate = sumChannelRates()
        var received = 0
        for (channel in listOfNotNull(primaryChannel, secondaryChannel)) {
            received += channel.receivedBytes
        }
        val remainLoadTime = loadTimeoutInMillis
        val remainDataSize = this.pieceMsg.dataSize - received
        // Integer division. For example, 1000000 bytes with 400000 received and a 2000 ms timeout
        // gives 300, which the summed currentSpeed must reach. A result of 0 always refuses.
        val requiredSpeed = remainDataSize / remainLoadTime
        Logger.debug("syn remainLoadTime $remainLoadTime speed $rate required $requiredSpeed")
        return (requiredSpeed > 0 && rate >= requiredSpeed)
    }

    /**
     * Runs when a check or timeout fires, and when the last channel detaches. Without an accepted
     * header it reports an error. Otherwise it may extend the wait, then times out the slowest
     * peer and continues over HTTP, or aborts.
     */
    fun checkLoad(isTimeout: Boolean = false, cancelDownloads: Boolean = true) {
        if (this.destroyed) {
            return
        }
        val sn = this.pieceMsg.sn
        val level = this.pieceMsg.level
        val dataSize = this.pieceMsg.dataSize
        val attachments = this.pieceMsg.attachments
        if (dataSize == 0 || firstPieceTime == 0L) {
            Logger.warn("syn load timeout $level-$sn url ${segment?.urlString}")
            return listener.onSynthesizerError(this.pieceMsg, this.segment)
        }
        // Waiting again schedules a non-timeout check after loadTimeout + 200 ms. That later check
        // skips this branch and goes straight to cancelling or falling back.
        if (isTimeout && firstPieceTime > 0) {
            val remain = remainingPackets()
            Logger.warn("syn $remain of $attachments packets loaded")
            if (canWaitForRemain(loadTimeout)) {
                waitingRemain = true
                val wlt = loadTimeout + 200
                Logger.debug("syn wait for remain $wlt")
                return scheduleTimeout(wlt, false)
            }
        }
        if (cancelDownloads) {
            val channels = listOfNotNull(
                this.primaryChannel,
                this.secondaryChannel
            )
            // Only the channel with the lowest currentSpeed is timed out; the faster one keeps
            // downloading.
            for (channel in channels.minByOrNull { it.currentSpeed() }
                ?.let { listOf(it) } ?: listOf()) {
                Logger.warn("timeout while downloading from ${channel.peerId}, ${channel.pieceMsg.attachments - channel.remainAttachments} of ${channel.pieceMsg.attachments} packets loaded pieceMsg ${channel.pieceMsg.sn}")
                channel.handleTimeout(false)
            }
        }
        if (this.rangeSupported && this.segment != null && this.segment!!.urlString != null) {
            if (!this.rangeRequested) {
                val sn = pieceMsg.sn
                val level = pieceMsg.level
                val dataSize = pieceMsg.dataSize
                var startPos = 0
                var endPos = 0
                val headers = segment?.headers
                val range = headers?.get("Range")
                // The existing header is expected as "bytes=start-end"; substring(6) drops the
                // "bytes=" prefix. An absent end leaves endPos at 0, meaning up to the last byte.
                if (headers != null && range != null) {
                    val raw = range.substring(6)
                    val ranges = raw.split("-".toRegex())
                    startPos = if (ranges[0] == "") 0 else ranges[0].toInt()
                    if (ranges.size == 2 && ranges[1] != "") {
                        endPos = ranges[1].toInt()
                    }
                }
                var startPos2 = 0
                var endPos2 = 0
                endPos2 = if (endPos > 0) endPos else dataSize - 1
                // packets are 64000 bytes each, the last one may be shorter
                var lastPacketSn = dataSize / 64000
                // lastPacketSn is the packet count, rounded up when the last packet is short.
                val needsExtended = (dataSize % 64000 > 0)
                if (needsExtended) {
                    lastPacketSn += 1
                }
                // Skips the bytes of every packet already held from the front.
                if (this.forwardOffset >= 0) {
                    startPos2 = startPos + (this.forwardOffset + 1) * 64000
                } else {
                    startPos2 = startPos
                }
                var range2 = "bytes="
                range2 += "$startPos2-"
                val dataSn = forwardOffset
                val offset = reverseOffset
                // Trims the packets already held from the back. Example: dataSize 200000 is 4
                // packets with 8000 bytes in the last. With forwardOffset 0 and reverseOffset 3,
                // trailing is 8000 and the range becomes bytes=64000-191999, covering packets 1
                // and 2.
                if (offset in 0..<lastPacketSn) {
                    val missingCount: Int = lastPacketSn - offset - 1
                    val trailing: Int =
                        missingCount * 64000 + (dataSize % 64000)
                    endPos2 -= trailing
                    range2 += "$endPos2"
                } else if (endPos != 0) {
                    range2 += "$endPos2"
                }
                // Nothing received from either side gives "bytes=0-", the whole resource, so the
                // header is left unchanged.
                if (range2 != "bytes=0-") {
                    (headers as MutableMap<String, String>)["Range"] = range2
                }
                val sendTime = System.currentTimeMillis()
                Logger.debug("continue download $level-$sn from ${segment?.urlString} range: $range2")
                this.rangeRequested = true

                val rangeSegment = SegmentBase(
                    sn, pieceMsg.segId, level, segment?.urlString!!
                )
                // RangeDownloadCallback gets forwardOffset at request time as dataSn, the index of
                // the last packet already held from the front.
                HttpSegmentLoader.loadSegment(
                    rangeSegment,
                    headers,
                    RangeDownloadCallback(this, rangeSegment, sendTime, range2, sn, dataSn),
                    this.config.okHttpClient, false
                )
                this.cancelDownloads()
            }
            // Also returns when a range request is already running, so later checks neither abort
            // nor report an error.
            return
        }
        Logger.warn(
            "syn rangeSupported $rangeSupported url ${segment?.urlString}"
        )
        abortListeners()
        // Abort if either side has delivered a packet, otherwise error.
        if (this.canAbort()) {
            listener.onSynthesizerAbort(pieceMsg)
        } else {
            listener.onSynthesizerError(this.pieceMsg, this.segment)
        }
        this.cancelDownloads()
    }

    /**
     * Refuses a channel already used as secondary. The first attached channel starts the clock for
     * the grace periods and speed.
     */
    fun setPrimaryChannel(target: DataChannel) {
        if (target === this.secondaryChannel) {
            return
        }
        primaryChannel = target
        if (this.hasSecondary()) {
            this.logParallel()
        }
        if (startTime == 0L) {
            startTime = System.currentTimeMillis()
        }
        target.pieceCallback = SetupPeerCallback(this, target)
    }

    fun setSecondaryChannel(target: DataChannel) {
        if (target === this.primaryChannel) {
            return
        }
        secondaryChannel = target
        if (this.hasPrimary()) {
            this.logParallel()
        }
        if (startTime == 0L) {
            startTime = System.currentTimeMillis()
        }
        target.pieceCallback = SetupPeerCallback(this, target)
    }

    /**
     * A non-positive timeout schedules a quick 15 ms check that is not treated as a timeout.
     * Otherwise the deadline is recorded for shouldAbandon.
     */
    fun scheduleCheck(timeout: Long) {
        val now = System.currentTimeMillis()
        if (timeout <= 0) {
            this.scheduleTimeout(15, false)
        } else {
            this.deadline = now + timeout
            scheduleTimeout(timeout, true)
        }
    }

    fun scheduleTimeout(timeout: Long, isTimeout: Boolean) {
        if (timeout <= 0) {
            return
        }
        val task = TimeoutTask(this, isTimeout)
        timeoutTask = task
        // Timer.schedule throws once the timer is cancelled, in which case the check runs
        // immediately instead.
        try {
            timer.schedule(task, timeout)
        } catch (e: Exception) {
            Logger.error(CoreUtils.stackTraceToString(e))
            checkLoad(isTimeout)
        }
    }

    /**
     * Notifies every stream listener in both directions of the abort, then drops them all.
     */
    fun abortListeners() {
        var listeners: MutableList<StreamListener> = ArrayList()
        listeners.addAll(this.forwardListeners)
        listeners.addAll(this.reverseListeners)
        synchronized(listeners) {
            for (l in listeners) {
                l.onAbort("aborted by synthesizer")
            }
        }
        this.forwardListeners.clear()
        this.reverseListeners.clear()
    }

    /**
     * True once any packet was received from the front, or from the back after the header set
     * reverseOffset.
     */
    fun canAbort(): Boolean {
        return hasForwardOffset() || this.reverseOffset < this.pieceMsg.attachments
    }

    /**
     * isLast selects the reverse direction. The flag passed to listeners is true when this packet
     * completes that direction's stream: packet 1 for the reverse side, or the last packet for the
     * forward side.
     */
    fun dispatchBuffer(isLast: Boolean, buff: ByteBuffer, sn: Int) {
        val lastSn = pieceMsg.attachments
        val reverse = isLast && sn == 1 || !isLast && sn == lastSn
        val listeners = if (isLast) reverseListeners else forwardListeners
        synchronized(listeners) {
            val buffers = if (isLast) reverseBuffers else forwardBuffers
            buffers.add(buff)
            // On completion, each buffer list gets the other's buffers appended. A listener
            // joining afterwards then usually sees at least attachments buffers and is not
            // registered.
            if (reverse) {
                val forwardSnapshot = forwardBuffers.toList()
                forwardBuffers.addAll(reverseBuffers.toList())
                reverseBuffers.addAll(forwardSnapshot)
            }
            for (l in listeners) {
                // Each listener gets its own duplicate, so reading it does not move the stored
                // buffer's position.
                val buffer = buff.duplicate()
                l.onData(buffer, reverse)
            }
        }
        if (reverse) {
            listeners.clear()
        }
    }

    fun onPiece(peer: DataChannel, msg: PieceMsg) {
        if (this.destroyed) {
            return
        }
        // Rejects a header with a non-positive size or count, or more packets than ceil(dataSize /
        // 64000). The Long sum avoids Int overflow. For example, 200000 bytes allows at most 4
        // packets. A segId differing from the known one also rejects the header and detaches the
        // sending channel.
        if (msg.dataSize <= 0 || msg.attachments <= 0 ||
            msg.attachments > (msg.dataSize.toLong() + 63999) / 64000 ||
            (this.pieceMsg.segId != "") && this.pieceMsg.segId != msg.segId || (
                segment != null && segment?.segId != msg.segId
            )
        ) {
            Logger.error("onPiece segId ${msg.segId} not match ${this.pieceMsg.segId} dataSize ${msg.dataSize} attachments ${msg.attachments}")
            return this.detachChannel(peer)
        }
        // pieceMsg starts with the constructor's dataSize, so even the first header must agree
        // with it when that size is positive.
        if (pieceMsg.dataSize > 0 && msg.dataSize != this.pieceMsg.dataSize) {
            Logger.error("onPiece ${msg.level}-${msg.sn} size not match")
            return listener.onSynthesizerError(this.pieceMsg, this.segment)
        }
        // Only the first accepted header sizes the arrays; later headers from the other channel
        // leave the state alone.
        if (bufArr.isEmpty()) {
            this.pieceMsg = msg
            this.reverseOffset = msg.attachments
            this.bufArr = arrayOfNulls(msg.attachments)
            firstPieceTime = System.currentTimeMillis()
        }
    }

    /**
     * Stores packet dataSn (1-based), moves the matching front and streams the packet. Returns
     * true only while more packets are expected. It returns false on rejection, failure and
     * completion alike; on completion it emits the assembled segment.
     */
    fun receivePieceData(
        isReverse: Boolean,
        dataSn: Int,
        buff: ByteBuffer,
        resetIdleTime: Boolean
    ): Boolean {
        val offset = dataSn - 1
        if (offset < 0 || offset >= this.bufArr.size) {
            Logger.error("receivePieceData dataSn $dataSn bufArr.size ${bufArr.size}")
            return false
        }
        // A slot filled by either side is never overwritten.
        if (bufArr[offset] != null) {
            Logger.warn("syn bufArr already has $offset")
            return false
        }
        // Locks on this so concurrent calls from both channels update the fronts and dispatch in a
        // consistent order.
        synchronized(this) {
            if (isReverse) {
                if (reverseOffset == offset) {
                    Logger.warn("syn reverseOffset is $offset already")
                    return false
                } else {
                    reverseOffset = offset
                }
            } else {
                if (forwardOffset == offset) {
                    Logger.warn("syn forwardOffset is $offset already")
                    return false
                } else {
                    forwardOffset = offset
                }
            }
            bufArr[offset] = buff
            this.dispatchBuffer(isReverse, buff, dataSn)
        }
        if (resetIdleTime) {
            this.forwardBytes += buff.remaining()
        } else {
            this.reverseBytes += buff.remaining()
        }
        // Complete when the fronts meet. For example, with 4 packets, forwardOffset 1 and
        // reverseOffset 2 nothing is missing.
        if (forwardOffset != reverseOffset - 1) {
            return true
        }
        for (channel in listOfNotNull(this.primaryChannel, this.secondaryChannel)) {
            channel.idleCount = 0
        }
        this.timeoutTask?.cancel()
        // Forward listeners have seen only indices up to forwardOffset, so the packets received
        // from the back are replayed to them in ascending order. Reverse listeners get the rest in
        // descending order.
        if (forwardListeners.isNotEmpty()) {
            var i = forwardOffset + 1
            val l = bufArr.size
            while (i < l) {
                val buff = bufArr[i]!!
                this.dispatchBuffer(false, buff, i + 1)
                ++i
            }
            forwardListeners.clear()
        }
        if (reverseListeners.isNotEmpty()) {
            var i = reverseOffset - 1
            while (i >= 0) {
                val buff = bufArr[i]!!
                dispatchBuffer(true, buff, i + 1)
                --i
            }
            reverseListeners.clear()
        }
        // Bytes per millisecond since the first channel attached. For example, 200000 bytes in 400
        // ms gives 500; it is 0 if no millisecond has elapsed.
        val segCost = System.currentTimeMillis() - startTime
        val speed = when (segCost > 0) {
            true -> pieceMsg.dataSize / segCost
            else -> 0L
        }
        // Verifies every slot is filled and sums the packet lengths.
        var byteLen = 0
        if (pieceMsg.attachments > 0) {
            var i = 0
            while (i < pieceMsg.attachments) {
                if (bufArr[i] == null) {
                    Logger.error("$dataSize-$sn bufArr index $i is null")
                    this.listener.onSynthesizerError(this.pieceMsg, this.segment)
                    return false
                }
                val buff = bufArr[i++]
                byteLen += buff!!.remaining()
            }
        }
        val srcByteBuf = ByteBuffer.allocate(byteLen)
        if (pieceMsg.attachments > 0) {
            var i = 0
            while (i < pieceMsg.attachments) {
                val buff = bufArr[i++]
                srcByteBuf.put(buff!!.array(), 0, buff.remaining())
            }
        }
        srcByteBuf.flip()
        val srcBuf: ByteArray = srcByteBuf.array()
        val byteLength = srcBuf.size

        // The allocated array has exactly the summed length, so this compares the packets' total
        // with the announced dataSize.
        if (byteLength != pieceMsg.dataSize) {
            Logger.error("$dataSize-$sn expectedSize ${pieceMsg.dataSize} not equal to byteLength ${byteLength} forwardOffset $forwardOffset reverseOffset $reverseOffset")
            this.listener.onSynthesizerError(this.pieceMsg, this.segment)
            return false
        }
        val segmentOut =
            SegmentBase(
                sn, pieceMsg.segId, pieceMsg.level, segment?.urlString ?: ""
            )
        segmentOut.buffer = srcBuf

        listener.onSynthesizerOutput(
            segmentOut, SynthesizerOutput(
                speed.toInt(), reverseBytes, forwardBytes
            )
        )
        return false
    }

    /**
     * Sends the handler duplicates of the buffers already dispatched in the chosen direction. It
     * keeps the handler for later packets only while fewer buffers than attachments have been
     * seen.
     */
    override fun addStreamListener(isTail: Boolean, handler: StreamListener) {
        val initialListeners = arrayListOf<ByteBuffer>()
        val listeners = if (isTail) reverseListeners else forwardListeners
        val buffers = if (isTail) reverseBuffers else forwardBuffers
        for (b in buffers) {
            initialListeners.add(b.duplicate())
        }
        if (initialListeners.size < pieceMsg.attachments) {
            synchronized(listeners) { listeners.add(handler) }
        }
        handler.onInitialBufferArray(initialListeners)
    }

    /**
     * Notifies the first listener with this peerId of the abort before removing it; other
     * listeners are untouched.
     */
    private fun removeStreamListener(peerId: String, listeners: MutableList<StreamListener>) {
        val listener = listeners.firstOrNull { it.peerId == peerId }
        if (listener != null) {
            listener.onAbort("aborted by cancel")
            synchronized(listeners) {
                for (l in listeners) {
                    if (l == listener) {
                        Logger.debug("removeStreamListener $peerId")
                        listeners.remove(l)
                        break
                    }
                }
            }
        }
    }

    override fun removeStreamListener(peerId: String) {
        removeStreamListener(peerId, forwardListeners)
        removeStreamListener(peerId, reverseListeners)
    }

    /**
     * Packet count minus the gap between the fronts, which is the number of packets received. For
     * example, 4 packets with forwardOffset 0 and reverseOffset 3 gives 4 - 2 = 2.
     */
    fun remainingPackets(): Int = pieceMsg.attachments - (reverseOffset - forwardOffset - 1)

    /**
     * Considered only when the coordinator's positive maxPeers exceeds the summed channel speed
     * and maxPeers * loadTimeout is below the bytes still missing. It then returns true when
     * (remainTime * maxPeers - missing) / (maxPeers - speed) * speed is under one packet. The
     * divisor cannot be zero because speed is below maxPeers.
     */
    fun shouldAbandon(): Boolean {
        val remainingData = pieceMsg.dataSize - remainingPackets() * 64000
        val deadline = this.deadline
        val activePeers = sumChannelRates()
        val loadTimeout = this.loadTimeout
        val maxPeers = coordinator.maxPeers
        if (maxPeers > 0 && activePeers < maxPeers) {
            val remainingBytes = remainingData.toLong()
            if (maxPeers * loadTimeout < remainingBytes) {
                val remainTime = loadTimeout + deadline - System.currentTimeMillis()
                val currentMaxPeers = coordinator.maxPeers
                if ((remainTime * currentMaxPeers - remainingBytes) / (currentMaxPeers - activePeers) * activePeers < 64000) {
                    return true
                }
            }
        }
        return false
    }

    fun noChannels(): Boolean = primaryChannel == null && secondaryChannel == null

    fun hasPrimary(): Boolean = primaryChannel != null

    fun hasSecondary(): Boolean = secondaryChannel != null

    fun hasBothChannels(): Boolean = this.hasPrimary() && this.hasSecondary()

    fun isChannel(target: DataChannel): Boolean =
        (target === primaryChannel || target === secondaryChannel)

    fun hasPeer(peerId: String): Boolean =
        (primaryChannel?.peerId == peerId || secondaryChannel?.peerId == peerId)

    fun hasForwardOffset(): Boolean = forwardOffset >= 0

    /**
     * True once a header was accepted or the HTTP fallback started.
     */
    fun hasProgress(): Boolean = (firstPieceTime > 0 || rangeRequested)

    /**
     * Releases a channel's callback. With updateOffset, the packets counted for that side are
     * discarded by resetting its front. When no channel remains, checkLoad runs at once with its
     * defaults.
     */
    fun detachChannel(target: DataChannel, updateOffset: Boolean = false) {
        target.pieceCallback = null
        if (target === secondaryChannel) {
            secondaryChannel = null
            if (updateOffset) {
                reverseOffset = if (pieceMsg.attachments > 0) pieceMsg.attachments else 10000
            }
        } else {
            primaryChannel = null
            if (updateOffset) {
                forwardOffset = -1
            }
        }
        if (this.noChannels()) {
            return this.checkLoad()
        }
    }

    /**
     * Sum of currentSpeed over attached channels, 0 when none.
     */
    fun sumChannelRates(): Int {
        var activePeers = 0
        for (p in listOfNotNull(primaryChannel, secondaryChannel)) {
            activePeers += p.currentSpeed()
        }
        return activePeers
    }

    /**
     * Returns "primary:secondary" when both are attached, a single peerId when only one is, and an
     * empty string when neither is.
     */
    fun describeChannels(): String {
        if (this.hasBothChannels() && primaryChannel != secondaryChannel) {
            return "${primaryChannel?.peerId}:${secondaryChannel?.peerId}"
        } else if (primaryChannel != null) {
            return "${primaryChannel?.peerId}"
        } else if (secondaryChannel != null) {
            return "${secondaryChannel?.peerId}"
        }
        return ""
    }
}
