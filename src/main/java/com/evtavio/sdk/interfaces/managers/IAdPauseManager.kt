package com.evtavio.sdk.interfaces.managers

import com.evtavio.sdk.data.enums.PauseAdEnum

/**
 * Interface for managing pause ad playback and notifying listeners about pause events.
 *
 * Responsibilities:
 * - Maintain the state of the paused ad playback.
 * - Notify listeners when pause reasons are added or removed.
 *
 * Usage:
 * - Call `addPauseReason()` to add a pause reason.
 * - Call `removePauseReason()` to remove a pause reason.
 * - Call `removeAllPauseReasons()` to clear all pause reasons.
 * - Use `hasPauseReasons` to check if there are any pause reasons.
 * - Use `pauseReasonSize()` to get the current number of pause reasons.
 * - Use `hasPauseReason()` to check if a given pause reason is present.
 *
 * Listeners:
 * - Add listeners to `onFirstPauseReasonAdded`, `onPauseReasonAdded`,
 *   `onPauseReasonRemoved` and `onAllPauseReasonsRemoved` to react to these events.
 */
internal interface IAdPauseManager {
    val hasPauseReasons: Boolean
    /**
     * Per the interface notes, this fires only for the first reason added, while
     * onPauseReasonAdded fires for every addition.
     */
    var onFirstPauseReasonAdded: MutableList<(PauseAdEnum) -> Unit>
    /**
     * Listener lists are var, so assigning a new list drops every listener added before; append
     * instead.
     */
    var onPauseReasonAdded: MutableList<(PauseAdEnum) -> Unit>
    var onPauseReasonRemoved: MutableList<(PauseAdEnum) -> Unit>
    /**
     * Unlike the other pause lists, these callbacks receive no PauseAdEnum.
     */
    var onAllPauseReasonsRemoved: MutableList<() -> Unit>

    fun addPauseReason(pauseReason: PauseAdEnum)
    fun hasPauseReason(pauseReason: PauseAdEnum): Boolean
    fun pauseReasonSize(): Int
    fun removePauseReason(pauseReason: PauseAdEnum)
    fun removeAllPauseReasons()
}
