package com.evtavio.sdk.interfaces.managers

import com.evtavio.sdk.data.enums.TrackingEvent

/**
 * Interface for managing tracking events during the ad lifecycle.
 *
 * Responsibilities:
 * - Notify listeners when a tracking event is fired.
 */

internal interface ITrackingEventManager {
    /**
     * Callbacks receive the TrackingEvent that fired; append rather than reassign the list.
     */
    var onTrackingEventFired: MutableList<(TrackingEvent) -> Unit>
}
