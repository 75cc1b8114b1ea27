/*
 * Implements EventTracker by passing each consent event, unchanged, to the injected Usercentrics
 * SDK's track call.
 */
package analytics

import consent.usercentrics.UsercentricsEvent
import consent.usercentrics.UsercentricsSdk

class SdkEventTracker(private val usercentricsSDK: UsercentricsSdk) : EventTracker {
    override fun track(event: UsercentricsEvent) {
        usercentricsSDK.track(event)
    }
}
