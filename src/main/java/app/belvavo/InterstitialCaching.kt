/*
 * Decides whether interstitial caching applies to the user and answers lookups from a
 * CachingConfig that it owns privately. loadInterstitialCaching must run first: it joins three
 * remote runtime strings, has the config parse them for the given variant, then checks payer
 * status and calendar day before setting the enabled flag. The bucket getters map their 'and'
 * argument to a bucket through findBucketIndex. They return a sentinel instead of throwing when
 * the index or a stored value is unusable.
 */
package app.belvavo

import admon.mediation.AdmonMediation
import app.net2.Logger2

class InterstitialCaching {
    private val cachingConfig = CachingConfig()

    /**
     * Only ever set to true, by a successful loadInterstitialCaching; a later failing call does
     * not clear it.
     */
    var interstitialCachingEnabled = false
    /**
     * Returns the last bucket whose start is <= and, with adLoadedBucket taken as ascending: with
     * starts [0,3,6], and=4 stops at 6 (index 2) and returns 1, and=10 finds no start and returns
     * 2, and and=-1 returns -1, as does an empty list.
     */
    fun findBucketIndex(and: Int): Int {
        var bucketFound = -1
        for ((index,bucketStartValue) in cachingConfig.adLoadedBucket.withIndex()) {
            if (and< bucketStartValue) {
                bucketFound = index
                break
            }
        }
        if(bucketFound == -1){
            bucketFound = cachingConfig.adLoadedBucket.size - 1
        }else{
            bucketFound--
        }
        return bucketFound
    }

    fun loadInterstitialCaching(eligibleSet : Int): Boolean {
        Logger2.d("BelvaVo:", "interstitialCaching: loading runtimes")
        val runtimeSet1 = AdmonMediation.instance.admonConfig.getRuntime("admon_multi_inter_set1")
        val runtimeSet2 = AdmonMediation.instance.admonConfig.getRuntime("admon_multi_inter_set2")
        val runtimeSet3 = AdmonMediation.instance.admonConfig.getRuntime("admon_multi_inter_set3")

        // '#' is the set separator in loadRuntimes, so each runtime may hold several sets and the
        // first matching set across all three is used.
        if (cachingConfig.loadRuntimes("$runtimeSet1#$runtimeSet2#$runtimeSet3", eligibleSet)) {
            Logger2.d(
                "BelvaVo:",
                "interstitialCaching: runtime loading success, checking eligibility"
            )
            // Checked only after a successful parse, because it reads the min-diff values that the
            // parse sets.
            if (isUserEligible()) {
                Logger2.d("BelvaVo:", "interstitialCaching: userEligible")
                interstitialCachingEnabled = true
                return true
            }
            Logger2.d("BelvaVo:","interstitialCaching: user not eligible")
        }
        return false
    }

    fun isUserEligible(): Boolean {
        val payerStatus = AdmonMediation.instance.applicationData.payerStatus
        val calendarDay = AdmonMediation.instance.applicationData.calendarDay

        // A min diff of -1 for the user's group rules the user out; otherwise the user qualifies
        // once calendarDay reaches it, e.g. nonPayerMinDiff 3 with calendarDay 2 gives false.
        if(payerStatus && cachingConfig.payerMinDiff == -1) return false
        if(!payerStatus && cachingConfig.nonPayerMinDiff == -1) return false


        if(payerStatus && calendarDay >= cachingConfig.payerMinDiff){
            return true
        } else if(!payerStatus && calendarDay >= cachingConfig.nonPayerMinDiff){
            return true
        }
        return false
    }

    fun getAdUnitsToInit(): List<String> {
        return cachingConfig.adUnitsToInit
    }

    fun getTimeToInitialize(): Int {
        return cachingConfig.timeToInitialize
    }

    fun getBucketFloorMultiplier(and: Int): Pair<Double, Double> {
        try{
            val index = findBucketIndex(and)
            // An entry such as '1.3_0.8' gives (1.3, 0.8); a missing bucket or any other shape
            // gives (0.0, 0.0), and a non-numeric part reaches the catch with the same result.
            if(index == -1 || index >= cachingConfig.bucketFloorMultiplier.size){
                return Pair(0.0,0.0)
            }else{
                val splitString = cachingConfig.bucketFloorMultiplier[index].split("_")
                if(splitString.size != 2){
                    return Pair(0.0,0.0)
                }else{
                    return Pair(splitString[0].toDouble(),splitString[1].toDouble())
                }
            }

        }catch (e:Exception){
            Logger2.d("BelvaVo:", "interstitialCaching: getBucketFloorMultiplier: exception in reloadCapIndex: $e")
            Logger2.e("BelvaVo:", "Exception occurred", e)
            return Pair(0.0,0.0)
        }
    }

    fun getBucketReloadCapValueIndex(and: Int): Pair<Int,Int> {
        try{
            val index = findBucketIndex(and)
            if(index == -1 || index >= cachingConfig.bucketReloadCap.size){
                return Pair(-1,-1)
            }else{
                // The cap is parsed on each call, so a non-numeric cap reaches the catch and
                // yields (-1, -1).
                return Pair(cachingConfig.bucketReloadCap[index].toInt(),index)
            }

        }catch (e:Exception){
            Logger2.d("BelvaVo:", "interstitialCaching: getBucketReloadCapValueIndex: exception in reloadCapIndex: $e")
            Logger2.e("BelvaVo:", "Exception occurred", e)
            return Pair(-1,-1)
        }
    }

    fun getAdmobFloorFixMultiplier(userVariant: Int, isPreloadFunctionality: Boolean): Double {
        try{
            // Indexed by userVariant directly, not through findBucketIndex; an out-of-range
            // variant gives 1.0, and a negative one throws IndexOutOfBounds, which the catch also
            // turns into 1.0.
            return if(isPreloadFunctionality){
                if (cachingConfig.admobFloorFixMultiplierPreload.size <= userVariant) return 1.0
                cachingConfig.admobFloorFixMultiplierPreload[userVariant]
            } else{
                if (cachingConfig.admobFloorFixMultiplier.size <= userVariant) return 1.0
                cachingConfig.admobFloorFixMultiplier[userVariant]
            }
        }catch (e:Exception){
            Logger2.e("BelvaVo:", "Exception occurred", e)
            return 1.0
        }
    }

    fun getReloadCpmThreshold(): Double {
        return cachingConfig.reloadCpmThreshold
    }

    fun getAdmobDefaultDestroyMultiplier(): Double {
        return cachingConfig.admobDefaultDestroyMultiplier
    }

    fun getReloadAdUnitFlag(): Boolean {
        return cachingConfig.reloadAdUnitFlag
    }
    fun getAdmobDefaultShowMultiplier() : Double {
        return cachingConfig.admobDefaultShowMultiplier
    }

    fun getImmediateReloadSwitch(): Boolean {
        return cachingConfig.immediateRequestSwitch
    }

    fun getAdmobPreloadRuntimes() : AdmobPreloadRuntimes{
        return cachingConfig.admobPreloadRuntimes
    }

    fun getPreloadMultiplierThresholdWithIndex(and: Int): Pair<String, Int> {
        try{
            val index = findBucketIndex(and)
            // loadRuntimes does not check the preload lists against adLoadedBucket, so a bucket
            // can lie past this list's end; that case returns ('', -1).
            if(index == -1 || index >= cachingConfig.admobPreloadRuntimes.preloadMultiplierThreshold.size ){
                return Pair("",-1)
            }else{
                // The entry is returned unparsed, e.g. the default '1.3_0.8', and splitting it is
                // left to the caller.
                return Pair(cachingConfig.admobPreloadRuntimes.preloadMultiplierThreshold[index],index)
            }

        }catch (e:Exception){
            Logger2.e("BelvaVo:", "interstitialCaching: getPreloadMultiplierThresholdWithIndex", e)
            return Pair("",-1)
        }
    }

    fun getMaxAdsToPreload(and: Int): Int {
        try{
            val index = findBucketIndex(and)
            if(index == -1 || index >= cachingConfig.admobPreloadRuntimes.maxAdsToPreload.size ){
                return -1
            }else{
                return cachingConfig.admobPreloadRuntimes.maxAdsToPreload[index]
            }

        }catch (e:Exception){
            Logger2.e("BelvaVo:", "interstitialCaching: getMaxAdsToPreload", e)
            return -1
        }
    }

    fun getPreloadDestroyThresholdWithIndex(and: Int): Pair<Double, Int> {
        try{
            val index = findBucketIndex(and)
            if(index == -1 || index >= cachingConfig.admobPreloadRuntimes.preloadDestroyThreshold.size ){
                return Pair(0.0,-1)
            }else{
                // Entries are strings parsed on each call; a non-numeric entry is caught and
                // returns (0.0, -1).
                return Pair(cachingConfig.admobPreloadRuntimes.preloadDestroyThreshold[index].toDouble(),index)
            }

        }catch (e:Exception){
            Logger2.e("BelvaVo:", "interstitialCaching: getPreloadDestroyThresholdWithIndex", e)
            return Pair(0.0,-1)
        }
    }


}
