package com.evtavio.sdk.interfaces.managers

import com.evtavio.sdk.data.enums.TrackingEventEnum

/**
 * Interface for managing tracking events during the ad lifecycle.
 *
 * Responsibilities:
 * - Notify listeners when a tracking event is fired.
 */

internal interface ITrackingEventManager {
    /**
     * Callbacks receive the TrackingEventEnum that fired; append rather than reassign the list.
     */
    var onTrackingEventFired: MutableList<(TrackingEventEnum) -> Unit>
}
