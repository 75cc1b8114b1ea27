/*
 * Decides which audio ad placements may be cached. initialize loads an AudioAdsRuntime from two
 * remote config strings joined by '#', and stops if the feature flag is off or parsing fails.
 * checkFeatureEligibility then reports to FeatureHealth and blocks the feature while
 * LimitedAdTypesInit is in phase 1 or later. When the feature is eligible,
 * updateAudioAdsEligibility compares the user's calendar day with the runtime thresholds, and
 * filterEligibleAudioPlacements appends the allowed placement names to eligibleAdUnits.
 */
package app.audio

import admon.mediation.AdmonMediation
import app.health.FeatureHealth
import app.net2.Logger2

object AudioAdsCaching {
    // Callers reach this object also as AudioAdsCaching.instance.
    val instance: AudioAdsCaching get() = this

    var runtime : AudioAdsRuntime? = null
    var skippableEligible = false
    var rewardedInSkippableEligible = false
    var featureEnabled = false
    private var runtimeLoaded = false
    var eligibleAdUnits  = mutableListOf<String>()
        private set
    /**
     * This throws if read before loadRuntime has created runtime; after a failed parse, runtime
     * still exists but holds defaults or partly parsed values.
     */
    val rewardedMultiplier : Double
        get() {
            return runtime!!.rewardedMultiplierRuntime
        }
    val soundLimitForRewardedAds : List<Int>
        get() {
            return runtime!!.soundLimitForRewarded
        }
    val soundLimitForSkippableAds : List<Int>
        get() {
            return runtime!!.soundLimitForSkippable
        }
    private var runtimeString = ""
    fun getIsFeatureEnabled(): Boolean {
        return featureEnabled
    }
    /**
     * The '#' separates the two sets, which AudioAdsRuntime.loadRuntimes splits and tries in
     * order.
     */
    fun getRuntimeString(): String {
        return AdmonMediation.getInstance().admonConfig.getRuntime("admon_audio_caching_new_set1")+"#"+AdmonMediation.getInstance().admonConfig.getRuntime("admon_audio_caching_new_set2")
    }
    private fun loadRuntime() :Boolean{
        val isFeatureEnabled =  AdmonMediation.getInstance().admonConfig.featureAudioAdsCaching()
        if (!isFeatureEnabled){
            Logger2.d("Audio: Caching" , "AudioAdsCaching: audio ads feature flag is turned off")
            return false
        }
        runtimeString = getRuntimeString()
        runtime = AudioAdsRuntime()
        Logger2.d("Audio: Caching","AudioAdsCaching: runtimeString = $runtimeString")
        runtimeLoaded = runtime!!.loadRuntimes(runtimeString)
        if (!runtimeLoaded){
            Logger2.d("Audio: Caching","AudioAdsCaching: runtime are not loaded properly so returning")
        }
        FeatureHealth.checkRuntime("AudioAdsCaching", runtimeLoaded, runtimeString, runtime.toString())
        return runtimeLoaded
    }
    private fun checkFeatureEligibility(){
        var key = StringBuilder()
        var value = StringBuilder()
        // Each failed check clears res and appends its name and value to the '@'-separated key and
        // value strings that are sent to FeatureHealth.
        var res = runtimeLoaded
        if (!runtimeLoaded){
            key.append("feature_runtime@")
            value.append(runtimeLoaded).append("@")
            res = false
        }
        val phase  = AdmonMediation.getInstance().featureController.limitedAdTypesInit.getCurrentPhase()
        if (phase >= 1){
            key.append("LimitedAdTypesInit@")
            value.append(phase).append("@")
            res=false
        }
        FeatureHealth.checkEligibility("AudioAdsCaching", res, key.toString(), value.toString())
        if (!res)return
        featureEnabled = true
        updateAudioAdsEligibility()
    }
    fun disableAudioAdsCachingFeature(){
        featureEnabled = false
    }
    /**
     * This appends to eligibleAdUnits and never clears it, so each call adds to the results of
     * earlier calls.
     */
    fun filterEligibleAudioPlacements(audioPlacements : List<String>){
        var skippableAdAdded = false
        for (placementName in audioPlacements){
            // Names are matched by substring: a name holding both RA and SK is skipped, and a name
            // holding neither is never added.
            val isRewardedPlacement =  placementName.contains("RA")
            val isSkippablePlacement = placementName.contains("SK")
            if (isRewardedPlacement && isSkippablePlacement){
                Logger2.d("Audio: Caching","AudioAdsCaching: invalid placement Name = $placementName")
                continue
            }
            if (isRewardedPlacement && rewardedInSkippableEligible){
                eligibleAdUnits.add(placementName)
            }
            if (isSkippablePlacement){
                if (skippableEligible){
                    eligibleAdUnits.add(placementName)
                }else{
                    // With skippableEligible false, only the first SK name is kept; for example,
                    // [SK1, SK2, RA1] with rewardedInSkippableEligible true gives [SK1, RA1].
                    if (!skippableAdAdded){
                        eligibleAdUnits.add(placementName)
                        skippableAdAdded = true
                    }
                }
            }
        }
    }
    fun initialize(){
        Logger2.d("Audio: Caching","AudioAdsCaching: initialize")
        val isLoadedRuntime = loadRuntime()
        if (!isLoadedRuntime)return
        checkFeatureEligibility()

    }
    fun updateAudioAdsEligibility(){
        val locUtcCurrentTime = AdmonMediation.getInstance().applicationData.calendarDay
        // A threshold of -1 turns the check off; otherwise the placement becomes eligible once
        // calendarDay reaches the threshold, so threshold 3 gives true on day 5 and false on day
        // 2.
        skippableEligible = (runtime!!.skippableMinDiffRuntime != -1) && locUtcCurrentTime >= runtime!!.skippableMinDiffRuntime
        rewardedInSkippableEligible = (runtime!!.rewardedInSkippableMinDiffRuntime != -1) && locUtcCurrentTime >= runtime!!.rewardedInSkippableMinDiffRuntime
        filterEligibleAudioPlacements(runtime!!.eligibleAudioPlacements)
        Logger2.d("Audio: Caching","AudioAdsCaching: userCalendarDay  = $locUtcCurrentTime")
        Logger2.d("Audio: Caching","AudioAdsCaching: skippableMinDiff = $skippableEligible")
        Logger2.d("Audio: Caching","AudioAdsCaching: rewardedInSkippableMinDiff = $rewardedInSkippableEligible")

    }
}
