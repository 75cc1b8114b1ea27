package analytics

import consent.usercentrics.UsercentricsEvent

interface EventTracker {
    fun track(event: UsercentricsEvent)
}
