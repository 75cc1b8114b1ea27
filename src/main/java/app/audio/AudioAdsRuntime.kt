/*
 * Parses the audio caching runtime. The string is split on '#' into candidate sets, each set is
 * split on ':' into at least seven fields, and each field holds '_'-separated values. The first
 * set whose variant list contains the admon_audio_psg variant fills the fields and returns true,
 * while blank sets, short sets and sets for other variants are skipped. In the fourth to sixth
 * fields, payer status chooses index 0 for payers and 1 otherwise, and any parse exception is
 * logged and yields false.
 */
package app.audio

import admon.mediation.AdmonMediation
import app.net2.AdUtils
import app.net2.Logger2

class AudioAdsRuntime {
    var eligibleVariants = listOf<Int>()
    var soundLimitForSkippable = listOf<Int>()
    var skippableMinDiffRuntime = -1
    var rewardedInSkippableMinDiffRuntime = -1
    var rewardedMultiplierRuntime = 1.0
    var eligibleAudioPlacements = listOf<String>()
    var soundLimitForRewarded = listOf<Int>()
    fun loadRuntimes(runtimeString : String) : Boolean{
        Logger2.d("Audio: Caching","AudioAdsCachingRuntime: runtimeString = $runtimeString")
        if (!AdUtils.isValidString(runtimeString)){
            Logger2.d("Audio: Caching","AudioAdsCachingRuntime: string not valid runtimeString = $runtimeString")
            return false
        }
        try {
            for ( runtimeData in runtimeString.split("#")){
                if (!AdUtils.isValidString(runtimeData))continue
                // For a payer, 1_2:SK1_RA1:50_80:3_5:7_9:1.5_2.0:60_90 gives placements [SK1,
                // RA1], skippable threshold 3, rewarded-in-skippable threshold 7, multiplier 1.5,
                // and sound limits [50, 80] and [60, 90].
                val runtimeData = runtimeData.split(":")
                Logger2.d("Audio: Caching","AudioAdsCachingRuntime: runtimeData = $runtimeData")
                if (runtimeData.size < 7)continue
                val index = if (AdmonMediation.getInstance().applicationData.payerStatus) 0 else 1
                Logger2.d("Audio: Caching","AudioAdsCachingRuntime: payerStatus = ${AdmonMediation.getInstance().applicationData.payerStatus}")
                eligibleVariants = runtimeData[0].split("_").map { it.toInt() }
                // A set skipped here has already overwritten eligibleVariants, but it leaves every
                // other field as it was.
                if (!eligibleVariants.contains(AdmonMediation.getInstance().admonConfig.getExperimentVariant("admon_audio_psg")))continue
                eligibleAudioPlacements = runtimeData[1].split("_")
                // A matching set whose placement names are all blank ends the search with false
                // instead of trying later sets.
                if (eligibleAudioPlacements.all { it.isBlank() })return false
                soundLimitForSkippable = runtimeData[2].split("_").map { it.toInt() }
                // A non-payer needs at least two values here; a single value throws, and the catch
                // turns that into false.
                skippableMinDiffRuntime = runtimeData[3].split("_").map { it.toInt() }[index]
                rewardedInSkippableMinDiffRuntime = runtimeData[4].split("_").map { it.toInt() }[index]
                rewardedMultiplierRuntime = runtimeData[5].split("_").map { it.toDouble() }[index]
                soundLimitForRewarded = runtimeData[6].split("_").map { it.toInt() }
                Logger2.d("Audio: Caching","AudioAdsCachingRuntime: eligibleVariants = $eligibleVariants")
                Logger2.d("Audio: Caching","AudioAdsCachingRuntime: eligibleAudioPlacements = $eligibleAudioPlacements")
                Logger2.d("Audio: Caching","AudioAdsCachingRuntime: soundLimitForSkippable = $soundLimitForSkippable")
                Logger2.d("Audio: Caching","AudioAdsCachingRuntime: skippableMinDiff = $skippableMinDiffRuntime")
                Logger2.d("Audio: Caching","AudioAdsCachingRuntime: rewardedInSkippableMinDiff = $rewardedInSkippableMinDiffRuntime")
                Logger2.d("Audio: Caching","AudioAdsCachingRuntime: rewardedMultiplier = $rewardedMultiplierRuntime")
                Logger2.d("Audio: Caching","AudioAdsCachingRuntime: soundLimitForRewardedAd = $soundLimitForRewarded")
                return true
            }
        }catch (e: Exception){
            Logger2.d("Audio: Caching","AudioAdsCachingRuntime: error in runtime loaded error = ${e}")
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
        return false
    }

    override fun toString(): String {
        return "AudioAdsCachingRuntime(eligibleVariants=$eligibleVariants, soundLimitForSkippable=$soundLimitForSkippable, skippableMinDiff=$skippableMinDiffRuntime," +
                " rewardedInAudioMinDiff=$rewardedInSkippableMinDiffRuntime, rewardedMultiplier=$rewardedMultiplierRuntime, eligibleAudioPlacements=$eligibleAudioPlacements," +
                " soundLimitForRewardedAd=$soundLimitForRewarded)"
    }


}
