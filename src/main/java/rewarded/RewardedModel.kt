/*
 * Wraps one SDK AdUnit for a single named placement and turns its listener callbacks into calls on
 * the owning RewardedController. It also keeps the eCPM and the logo position in use for that
 * unit. loadAudioAd must succeed before forceCloseAd, isAudioAdAvailable or isAudioPlaying, since
 * those dereference the unit with !! and throw until it is built. Availability and price arrive
 * through the listener rather than from loadAudioAd; the eCPM is stored on availability and
 * cleared on close or show failure. showAudioAd posts the actual show to the UI thread, where the
 * logo position is applied only when it differs from the last one used.
 */
package rewarded

import admon.mediation.ActivityHolder
import admon.mediation.AdmonMediation
import admon.model.AdUnitData
import app.net2.Logger2
import audio.ads.AdLogoPosition
import audio.ads.AudioAdCache
import io.oblatec.sdk.AdListener
import io.oblatec.sdk.AdUnit
import io.oblatec.sdk.callbackData.AdData
import io.oblatec.sdk.callbackData.ImpressionData

class RewardedModel(
    private val oblatecRewardedController: RewardedController,
    oblatecAds: AudioAdCache,
    val adUnitName: String,
    private val placementType: AdUnit.PlacementType = AdUnit.PlacementType.RewardedAudioIconAd
) {

    /**
     * Created once per model and handed to every AdUnit this model builds, so events from a
     * rebuilt unit still reach the same controller callbacks.
     */
    private var listener: AdListener = createAdListener()
    private var adUnit: AdUnit? = null
    /**
     * Stays 0.0 until an availability callback reports an eCPM, and is reset to 0.0 after a close
     * or a failed show.
     */
    private var expectedCpm: Double = 0.0
    /**
     * -1 means no position has been applied yet, so the first show with any other uiVariant sets
     * the logo.
     */
    private var logoPosition: Int = -1

    private fun createAdListener() = object : AdListener {
        override fun onAvailabilityChanged(status: Boolean, adData: AdData) {
            Logger2.d("Audio: Caching", "OblatecRewardedModel.android onAvailabilityChanged status = $status")
            // A false status is reported to the cache as a load failure, even when it arrives
            // after an earlier successful load.
            if (status) {
                expectedCpm = adData.eCPM
                oblatecRewardedController.onAdLoaded(adUnitName, adData.eCPM)
            } else {
                oblatecRewardedController.onAdLoadFailed(adUnitName)
            }
        }

        override fun onClick() {
            Logger2.d("Audio: Caching", " OblatecRewardedModel: onClick:")
            oblatecRewardedController.onAdClicked(adUnitName)
        }

        override fun onClose(reason: AdUnit.CloseReason) {
            oblatecRewardedController.onAdClosed(adUnitName)
            expectedCpm = 0.0
        }

        override fun onImpression(data: ImpressionData) {
            // The impression's payable amount is forwarded as the cpm of paid revenue.
            oblatecRewardedController.onAdRevenuePaid(adUnitName, data.payableAmount)
            Logger2.d("Audio: Caching", " OblatecRewardedModel: ImpressionData: cpm = ${data.payableAmount}")
        }

        override fun onMute(isMuted: Boolean) {
            Logger2.d("Audio: Caching", " OblatecRewardedModel: onMute:")
        }

        override fun onPause(reason: AdUnit.StateChangeReason) {
            Logger2.d("Audio: Caching", " OblatecRewardedModel: OnPause: reason = $reason")
            oblatecRewardedController.onAdPaused(adUnitName, reason.toString())
        }

        override fun onResume(reason: AdUnit.StateChangeReason) {
            Logger2.d("Audio: Caching", " OblatecRewardedModel: onResume: reason = $reason")
        }

        override fun onReward(rewardValue: Float) {
            Logger2.d("Audio: Caching", " OblatecRewardedModel: onReward: value = $rewardValue")
        }

        override fun onRewardedPopupAppear() {
            Logger2.d("Audio: Caching", " OblatecRewardedModel: onRewardedPopupAppear:")
        }

        override fun onRewardedPopupClosed(reason: AdUnit.CloseReason) {
            Logger2.d("Audio: Caching", " OblatecRewardedModel: onRewardedPopupClosed:")
        }

        override fun onShow() {
            oblatecRewardedController.onAdStarted(adUnitName)
        }

        override fun onShowFailed(
            placementID: String,
            reason: AdUnit.ErrorShowReason,
            exception: String
        ) {
            oblatecRewardedController.onAdViewFailed(adUnitName)
            expectedCpm = 0.0
        }

    }

    fun forceCloseAd() {
        Logger2.d("Audio: Caching", " OblatecRewardedModel.Android: forceCloseAd adUnitName = $adUnitName")
        // Throws if loadAudioAd never built a unit; the controller catches this and reports false.
        adUnit!!.removeAd()
    }

    fun getExpectedCPM(): Double {
        return expectedCpm
    }

    fun isAudioAdAvailable(): Boolean {
        return adUnit!!.isAdAvailable()
    }

    fun isAudioPlaying(): Boolean {
        return adUnit!!.isPlaying()
    }

    /**
     * The parameter shadows the adUnit field; the field is assigned through this.adUnit.
     */
    fun loadAudioAd(adUnit: AdUnitData?): Boolean {
        adUnit?.let {
            try {
                Logger2.d("Audio: Caching", "OblatecRewardedModel.android trying to create")
                // Each call replaces any earlier unit with a new one bound to the current
                // activity. A null activity makes the !! throw, which the catch turns into false.
                this.adUnit = AdUnit(
                    ActivityHolder.instance.activity!!,
                    placementType,
                    listener,
                    adUnit.adUnitId
                )
                Logger2.d("Audio: Caching", "OblatecRewardedModel.android adunit created")
                return true
            } catch (throwable: Exception) {
                Logger2.d("Audio: Caching", "OblatecRewardedModel.android loadAudioAd: error = $throwable")
                AdmonMediation.instance.admonConfig
                    .logException(throwable)
                return false

            }
        } ?: run {
            Logger2.d("Audio: Caching", "OblatecRewardedModel.android: loadAudioAd: adUnit is null")
            return false
        }
    }

    fun showAudioAd(uiVariant: Int): Boolean {
        Logger2.d("Audio: Caching", "OblatecRewardedModel.android showAudioAd")
        // Re-checks the unit here, so a null or unavailable unit returns false instead of
        // throwing.
        return if (adUnit == null || !adUnit!!.isAdAvailable()) {
            Logger2.d("Audio: Caching",
                "OblatecRewardedModel.android showAudioAd either adunit is null or ad not available returning"
            )
            false
        } else {
            // Without an activity there is no UI thread to post to, so nothing is shown and false
            // is returned.
            val activity = ActivityHolder.instance.activity ?: return false
            activity.runOnUiThread {
                showWithLogoPosition(this, uiVariant)
            }
            // Returned before the posted block runs, so exceptions inside showWithLogoPosition are
            // only logged and never change this result.
            return true
        }
    }

    companion object {
        // Updates the logo position only when it changed, then shows the ad.
        private fun showWithLogoPosition(model: RewardedModel, logoPosition: Int) {
            try {
                // For example, showing with uiVariant 2 twice calls setLogoPosition only on the
                // first show, when the stored value goes from -1 to 2.
                if ((model.logoPosition != logoPosition)) {
                    AdLogoPosition.setLogoPosition(
                        model.adUnit!!,
                        AdmonMediation.instance.admonConfig.gameId(),
                        logoPosition
                    )
                    model.logoPosition = logoPosition
                }
                // The ad is shown whether or not the position changed, but not if setLogoPosition
                // throws, because the catch skips this call.
                model.adUnit?.showAd()
            } catch (throwable: Exception) {
                AdmonMediation.instance.admonConfig.logException(throwable)
            }
        }
    }

}
