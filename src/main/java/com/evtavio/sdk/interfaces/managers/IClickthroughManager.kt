package com.evtavio.sdk.interfaces.managers

/**
 * Interface for managing user interactions with ads
 * that involve directing the user to a desired URL.
 *
 * Responsibilities:
 * - Notify listeners when a clickthrough is performed.
 */
interface IClickthroughManager {
    /**
     * Callbacks receive a String; append to the list, since reassigning it drops earlier
     * listeners.
     */
    var onClickthroughPerformed: MutableList<(String) -> Unit>
}
