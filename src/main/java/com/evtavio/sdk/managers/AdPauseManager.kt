package com.evtavio.sdk.managers

import com.evtavio.sdk.data.enums.PauseAdEnum
import com.evtavio.sdk.interfaces.managers.IAdPauseManager

/**
 * The reasons the ad is paused for; it plays again once the last one is removed.
 */
internal class AdPauseManager : IAdPauseManager {
    private val reasons = linkedSetOf<PauseAdEnum>()

    override val hasPauseReasons: Boolean
        get() = reasons.isNotEmpty()
    override var onFirstPauseReasonAdded: MutableList<(PauseAdEnum) -> Unit> = mutableListOf()
    override var onPauseReasonAdded: MutableList<(PauseAdEnum) -> Unit> = mutableListOf()
    override var onPauseReasonRemoved: MutableList<(PauseAdEnum) -> Unit> = mutableListOf()
    override var onAllPauseReasonsRemoved: MutableList<() -> Unit> = mutableListOf()

    override fun addPauseReason(pauseReason: PauseAdEnum) {
        val first = reasons.isEmpty()
        if (!reasons.add(pauseReason)) return
        if (first) onFirstPauseReasonAdded.forEach { it(pauseReason) }
        onPauseReasonAdded.forEach { it(pauseReason) }
    }

    override fun hasPauseReason(pauseReason: PauseAdEnum): Boolean = pauseReason in reasons

    override fun pauseReasonSize(): Int = reasons.size

    override fun removePauseReason(pauseReason: PauseAdEnum) {
        if (!reasons.remove(pauseReason)) return
        onPauseReasonRemoved.forEach { it(pauseReason) }
        if (reasons.isEmpty()) onAllPauseReasonsRemoved.forEach { it() }
    }

    override fun removeAllPauseReasons() {
        if (reasons.isEmpty()) return
        val removed = reasons.toList()
        reasons.clear()
        removed.forEach { reason -> onPauseReasonRemoved.forEach { it(reason) } }
        onAllPauseReasonsRemoved.forEach { it() }
    }
}
