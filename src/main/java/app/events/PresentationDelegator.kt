package app.events

import com.hyprmx.android.sdk.placement.Placement

/** Finds the placement that a presentation belongs to, by name. */
interface PresentationDelegator {
    fun getPlacement(placementName: String): Placement
}
