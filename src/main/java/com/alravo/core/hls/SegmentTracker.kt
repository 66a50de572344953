/*
 * Records HLS segment states per level, keyed by sequence number, in concurrent maps. The
 * constructor can seed levels with sequences already complete, skipping negative level keys, and
 * completedSegments exports that same shape so state can be restored later. put records a segment
 * and, when pruning is on, trims every level.
 */
package com.alravo.core.hls

import com.alravo.core.segment.SegmentState
import java.util.concurrent.ConcurrentHashMap

class SegmentTracker (private val pruneEnabled: Boolean, completedSegments: Map<Int, Array<Long>>? = null){

    private val segmentsByLevel: MutableMap<Int, MutableMap<Long, SegmentInfo>> = ConcurrentHashMap()

    init {
        completedSegments?.forEach {
            if (it.key >= 0) {
                val map = ConcurrentHashMap<Long, SegmentInfo>()
                it.value.forEach { seq ->
                    map[seq] = SegmentInfo(state = SegmentState.COMPLETE)
                }
                segmentsByLevel[it.key] = map
            }

        }
    }

    /**
     * Builds a new snapshot on each read; a level with no complete segment still appears with an
     * empty array.
     */
    val completedSegments: Map<Int, Array<Long>>
        get() = segmentsByLevel.map {
            val list = it.value.filter { seg ->
                seg.value.state == SegmentState.COMPLETE
            }.map { seg -> seg.key }
            it.key to list.toTypedArray()
        }.toMap()

    private fun getSegments(level: Int): MutableMap<Long, SegmentInfo> = segmentsByLevel.getOrPut(level) { ConcurrentHashMap() }

    fun put(sequence: Long, level: Int, url: String?, state: SegmentState) {
        val info = SegmentInfo(url, state)
        getSegments(level)[sequence] = info
        if (pruneEnabled) {
            // prune old segments in all levels
            val slidingWindowSize = 20
            // Only the sequence exactly 20 behind is removed, from every level: putting 25 removes
            // 5, and sequences of 20 or less never prune.
            val seq = sequence - slidingWindowSize
            if (seq > 0) {
                segmentsByLevel.forEach {
                    it.value.remove(seq)
                    // Entries missed by the single-sequence removal pile up, so a level over 60
                    // entries is emptied, complete ones included.
                    if (it.value.size > 3 * slidingWindowSize) {
                        it.value.clear()
                    }
                }
            }
        }
    }

    fun contains(sequence: Long, level: Int, state: SegmentState = SegmentState.ANY) = contains(sequence, level, null, state)

    fun contains(sequence: Long, level: Int, url: String?, state: SegmentState): Boolean {
        val info = getSegments(level)[sequence] ?: return false
        // A URL mismatch only counts when both URLs are known.
        if (url != null && info.url != null && info.url != url) return false
        return if (state == SegmentState.ANY) true else info.state === state
    }

    fun contains2(sequence: Long, level: Int, state: SegmentState): Boolean {
        val info = getSegments(level)[sequence] ?: return false
        // COMPLETE satisfies any requested state, but unlike contains, ANY only matches entries
        // stored as ANY.
        return info.state === SegmentState.COMPLETE || info.state === state
    }
}
