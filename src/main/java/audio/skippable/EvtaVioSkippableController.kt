/*
 * Tracks one EvtaVioSkippableModel per ad unit name and sends load, availability, show and
 * force-close requests to it. A model exists only after loadSkippableAd has run for that name, so
 * availability checks, show and force-close do nothing for units that were never loaded. A null ad
 * unit is logged and treated as a failure. Exceptions are passed to the mediation config's
 * exception logger instead of reaching the caller, and the boolean methods then return false.
 */
package audio.skippable

import admon.mediation.AdmonMediation
import admon.model.AdUnitData
import app.net2.Logger2
import audio.evtavio.EvtaVioAds

class EvtaVioSkippableController(private val evtaVio: EvtaVioAds) {

    /**
     * Keyed by AdUnitData.name. A unit loaded again keeps the model made on its first load.
     */
    private val skippableModels: MutableMap<String, EvtaVioSkippableModel> = LinkedHashMap()

    /**
     * Stops playback only when the unit's model reports audio as playing. With no model, or audio
     * not playing, nothing happens.
     */
    fun forceCloseAd(adUnit: AdUnitData?) {
        if (adUnit == null) Logger2.d("Audio: Caching", "EvtaVioSkippableController: forceCloseAd: adUnit is null")
        else {
            try {
                val skippableModel = skippableModels[adUnit.name]
                if (skippableModel != null) {
                    if (skippableModel.isAudioPlaying)
                        skippableModel.forceCloseAd()
                }
            } catch (ex: Exception) {
                AdmonMediation.getInstance().admonConfig.logException(ex)
            }
        }
    }

    fun getIsAdAvailable(adUnit: AdUnitData?): Boolean {
        if (adUnit == null) {
            Logger2.d("Audio: Caching", "EvtaVioSkippableController: getIsAdAvailable: adUnit is null")
            return false
        }
        else {
            try {
                // A missing model counts as no ad available rather than raising an error.
                val skippableModel = skippableModels[adUnit.name]
                return if (skippableModel != null)
                    skippableModel.isAudioAdAvailable
                else false
            } catch (ex: Exception) {
                AdmonMediation.getInstance().admonConfig.logException(ex)
                return false
            }
        }
    }

    /**
     * Creates the model on the first call for a name and stores it, then returns the model's
     * loadAudioAd result. That result is true for any non-null unit.
     */
    fun loadSkippableAd(adUnit: AdUnitData?): Boolean {
        if (adUnit == null) {
            Logger2.d("Audio: Caching", "EvtaVioSkippableController: loadSkippableAd: adUnit is null")
            return false
        } else {
            try {
                Logger2.d("Audio: Caching", " EvtaVioSkippableController: loadSkippableAd: adUnitName = ${adUnit.name}")
                var skippableModel = skippableModels[adUnit.name]
                if(skippableModel == null){
                    skippableModel = EvtaVioSkippableModel(this,evtaVio,adUnit.name)
                }
                skippableModels[adUnit.name] = skippableModel
                return skippableModel.loadAudioAd(adUnit)
            } catch (ex: Exception) {
                Logger2.d("Audio: Caching", " EvtaVioSkippableController: loadSkippableAd: error = $ex")
                AdmonMediation.getInstance().admonConfig.logException(ex)
            }
        }
        return false
    }

    /**
     * The view request is recorded only when the model reports an ad as available, and it is
     * recorded before showAudioAd runs. The returned value is showAudioAd's result, which does not
     * reflect whether playback actually started.
     */
    fun showAd(adUnit: AdUnitData?, position: Int): Boolean {
        var result = false
        if (adUnit == null) {
            Logger2.d("Audio: Caching", "EvtaVioSkippableController: showAd: adUnit is null")
            return false
        } else {
            try {
                val skippableModel = skippableModels[adUnit.name]
                if (skippableModel != null) {
                    if (skippableModel.isAudioAdAvailable) {
                        AdmonMediation.getInstance().featureController.unifiedTracking.viewRequest(adUnit)
                        return skippableModel.showAudioAd(position)
                    }
                }
            } catch (ex: Exception) {
                AdmonMediation.getInstance().admonConfig.logException(ex)
            }
        }
        return result
    }
}
