/*
 * Routes rewarded audio ad requests for named ad units to one RewardedModel per name, and relays
 * the models' ad events to the shared AudioAdCache. loadRewardedAd must run first for a name,
 * because it is the only place a model is created and stored. Until then, forceCloseAd,
 * getExpectedCPM, getIsAdAvailable and showAd return false or 0.0 for that name. Each of those
 * public entry points also returns false or 0.0 on a null unit or a caught exception, which it
 * logs through the mediation config. The on* methods are the models' path back into the cache and
 * pass the ad unit name through unchanged.
 */
package rewarded

import admon.mediation.AdmonMediation
import admon.model.AdUnitData
import app.net2.Logger2
import audio.ads.AudioAdCache
import io.oblatec.sdk.AdUnit

class RewardedController (private val oblatecAds: AudioAdCache, private val placementType: AdUnit.PlacementType = AdUnit.PlacementType.RewardedAudioIconAd){

    /**
     * Keyed by AdUnitData.name, with at most one model per name; entries are added in
     * loadRewardedAd and never removed here.
     */
    private val models: MutableMap<String, RewardedModel> = mutableMapOf()

    /**
     * Returns true whenever a model exists for the name, even if the model's close call did
     * nothing. A model whose unit was never built throws from its !! dereference, which lands in
     * the catch and returns false.
     */
    fun forceCloseAd(adUnit: AdUnitData?): Boolean {
        adUnit?.let {
            try {
                if (models.containsKey(adUnit.name)) {
                    models[adUnit.name]?.forceCloseAd()
                    return true
                } else {
                    return false
                }
            } catch (throwable: Exception) {
                AdmonMediation.instance.admonConfig
                    .logException(throwable)
                return false

            }
        } ?: run {
            Logger2.d("Audio: Caching", "OblatecRewardedController: forceCloseAd: adUnit is null")
            return false
        }
    }

    /**
     * Reads the eCPM that the model last stored from an availability callback, or 0.0 when the
     * model has none, for example after a close or a failed show.
     */
    fun getExpectedCPM(adUnit: AdUnitData?): Double {
        adUnit?.let {
            try {
                return if (models.containsKey(adUnit.name)) {
                    models[adUnit.name]?.getExpectedCPM()?: 0.0
                } else {
                    0.0
                }
            } catch (throwable: Exception) {
                AdmonMediation.instance.admonConfig
                    .logException(throwable)
                return 0.0

            }
        } ?: run {
            Logger2.d("Audio: Caching", "OblatecRewardedController: getExpectedCPM: adUnit is null")
            return 0.0
        }
    }

    /**
     * Delegates to the SDK unit's own availability flag. If the model exists but loading never
     * built its unit, the model's !! throws and the catch returns false.
     */
    fun getIsAdAvailable(adUnit: AdUnitData?): Boolean {
        adUnit?.let {
            try {
                return if (models.containsKey(adUnit.name)) {
                    models[adUnit.name]?.isAudioAdAvailable()?: false
                } else {
                    false
                }
            } catch (throwable: Exception) {
                AdmonMediation.instance.admonConfig
                    .logException(throwable)
                return false

            }
        } ?: run {
            Logger2.d("Audio: Caching", "OblatecRewardedController: getIsAdAvailable: adUnit is null")
            return false
        }
    }

    /**
     * Reuses an existing model for a repeated name, so a second load for "unitA" rebuilds the SDK
     * unit inside the same model rather than creating a second model. The returned boolean only
     * says the unit was constructed; load success or failure reaches the cache later through
     * onAdLoaded or onAdLoadFailed.
     */
    fun loadRewardedAd(adUnit: AdUnitData?): Boolean {
        adUnit?.let {
            Logger2.d("Audio: Caching", " OblatecRewardedController: loadRewardedAd adUnitName = ${adUnit.name}")

            try {
                val model = models.getOrPut(adUnit.name) {
                    RewardedModel(this, oblatecAds, adUnit.name, placementType)
                }
                models[adUnit.name] = model
                return model.loadAudioAd(adUnit)
            } catch (throwable: Exception) {
                AdmonMediation.instance.admonConfig
                    .logException(throwable)
                return false

            }
        } ?: run {
            Logger2.d("Audio: Caching", "OblatecRewardedController: loadRewardedAd: adUnit is null")
            return false
        }
    }

    /**
     * Invoked by RewardedModel's listener; each of these forwards one SDK event for the named unit
     * to the cache.
     */
    fun onAdClicked(adUnitName: String) {
        oblatecAds.onAdClicked(adUnitName)
    }
    fun onAdClosed(adUnitName: String) {
        oblatecAds.onAdClosed(adUnitName)
    }
    fun onAdLoadFailed(adUnitName: String) {
        oblatecAds.onAdLoadFailed(adUnitName)
    }
    fun onAdLoaded(adUnitName: String, cpm: Double) {
        oblatecAds.onAdLoaded(adUnitName, cpm)
    }
    fun onAdPaused(adUnitName: String, pauseReason: String) {
        oblatecAds.onAdPaused(adUnitName, pauseReason)
    }
    fun onAdRevenuePaid(adUnitName: String, cpm: Double) {
        oblatecAds.onAdRevenuePaid(adUnitName, cpm)
    }
    fun onAdStarted(adUnitName: String) {
        oblatecAds.onAdStarted(adUnitName)
    }
    fun onAdViewFailed(adUnitName: String) {
        oblatecAds.onAdViewFailed(adUnitName)
    }

    /**
     * uiVariant is passed through to the model, which uses it as the logo position for the show.
     */
    fun showAd(adUnit: AdUnitData?, uiVariant: Int): Boolean {
        adUnit?.let {
            try {
                Logger2.d(
                    "Audio: Caching", " OblatecRewardedController: showAd"
                            + " adUnitName = ${adUnit.name}"
                            + " uiVariant = $uiVariant"
                )
                return if (models.containsKey(adUnit.name)) {
                    val model = models[adUnit.name]
                    // Availability is checked here before tracking, so that a view request is
                    // recorded only for a unit that can currently show.
                    if (model?.isAudioAdAvailable() == true) {
                        AdmonMediation.instance.featureController.unifiedTracking.viewRequest(adUnit)
                        // A true result means the show was posted to the UI thread, not that
                        // playback started; the start is reported later via onAdStarted.
                        model.showAudioAd(uiVariant)
                    } else false
                } else {
                    false
                }
            } catch (throwable: Exception) {
                AdmonMediation.instance.admonConfig
                    .logException(throwable)
                return false

            }
        } ?: run {
            Logger2.d("Audio: Caching", "OblatecRewardedController: showAd: adUnit is null")
            return false
        }
    }

}
