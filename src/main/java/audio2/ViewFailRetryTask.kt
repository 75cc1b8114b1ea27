/*
 * Scheduled by AudioController right after showAd2. If placementNamePlaying is still empty when it
 * runs, it reopens triggering, clears adInProgress and tracks a view_fail event.
 */
package audio2

import admon.mediation.AdmonMediation

class ViewFailRetryTask(private val controller: AudioController) : suspend () -> Unit {
    override suspend fun invoke() {
        if (controller.placementNamePlaying.isEmpty()) {
            controller.canShowAudioAd = true
            controller.adInProgress = false
            AdmonMediation.instance.audioMediation.trackAd(
                "view_fail",
                AdmonMediation.instance.applicationData.screen + "." + AdmonMediation.instance.applicationData.puzzle,
                "true",
                "",
                ""
            )
        }
    }
}
