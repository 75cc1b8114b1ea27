package feature.caching

import admon.mediation.AdmonMediation
import app.net2.AdUtils
import app.net2.DeviceStats
import app.net2.FeatureEligibility
import app.net2.Logger2
import feature.FeatureModule
import java.util.Locale

private const val logTag = "Mediation: Max: Feature:"

/**
 * The dynamic bids of one interstitial load, for the loaded-ad bucket the user is in: ceiling and
 * floor CPMs as strings, the bucket's reload cap (-1: none) and "userAvgCpm@floorType@
 * floorMultiplier@ceilType@ceilMultiplier" for tracking.
 */
class AdLoadedBucketData(
    val bucket: Int,
    val cpmCeil: String,
    val cpmFloor: String,
    val reloadCap: Int,
    val trackingData: String
)

/**
 * IT caching V3: several interstitial ad units kept loaded at once, with dynamic ceiling and floor
 * bids from the user's recent interstitial CPMs, rewarded videos taken in as interstitials, and
 * reloads of cheap loaded units. Its runtime is ITCachingRuntimeConfig ("admon_it_caching_v3").
 */
class InterstitialCachingFeature : FeatureModule {
    private val runtime = ITCachingRuntimeConfig()
    private var enabled = false
    // The revenues of the latest interstitial impressions, at most runtime.priceHistImps of them.
    private val revenueCache = ArrayDeque<Double>()

    fun isFeatureEnabled(): Boolean = enabled

    val isFeatureEnabled: Boolean
        @JvmName("isFeatureEnabledValue") get() = enabled

    /** Set once enough impressions are cached to price the bids. */
    var isDynamicBidsEnabled = false
        private set

    override suspend fun initialize() {
        Logger2.d(logTag, "ITCachingV3: initialize")
        if (!loadRuntime()) return
        updateEligibility()
    }

    override fun loadRuntime(): Boolean {
        val runtimeData = AdmonMediation.instance.admonConfig.getRuntime("admon_it_caching_v3")
        return AdUtils.isValidString(runtimeData) && runtime.loadRuntime(runtimeData)
    }

    /**
     * Eligible: payer/non-payer day threshold met, country not excluded, enough free memory
     * (a minimum of -1 means none).
     */
    override suspend fun updateEligibility() {
        val country = AdmonMediation.instance.admonConfig.countryCode().lowercase(Locale.ROOT)
        val excluded = runtime.excludeCountry.any { it.lowercase(Locale.ROOT) == country }
        val memoryOk = runtime.minMemoryAvailable == -1 || DeviceStats.instance.getAvailableMemory() >= runtime.minMemoryAvailable
        enabled = FeatureEligibility.isPayerEligibleDiffEligible(runtime.payerEligibleDiff) && !excluded && memoryOk
        Logger2.d(logTag, "ITCachingV3: updateEligibility: enabled - $enabled")
        updateDynamicBidsEligibility()
    }

    private fun payerIndex(): Int = if (AdmonMediation.instance.applicationData.payerStatus) 0 else 1

    /** The number of interstitial units kept loaded: the bucket of the device's free memory. */
    val maxInterstitialAdUnits: Int
        get() {
            if (!enabled) return 1
            val memory = DeviceStats.instance.getAvailableMemory()
            var units = runtime.maxInterstitialAdUnits
            for (i in runtime.minMemoryBucket.indices) {
                if (runtime.minMemoryBucket[i] == -1 || memory >= runtime.minMemoryBucket[i]) {
                    units = runtime.maxInterstitialAdUnitsBucket.getOrElse(i) { units }
                }
            }
            return units
        }

    val isMultipleInterstitialsEnabled: Boolean
        get() = enabled && maxInterstitialAdUnits > 1

    val floorSwitch: Boolean
        get() = runtime.floorSwitch == 1

    val timeToInitialize: Int
        get() = runtime.timeToInitialize

    val retryTimeGap: List<Int>
        get() = runtime.retryTimeGap

    val reloadNotShownCooldown: Int
        get() = runtime.reloadNotShownCooldown

    val minMemoryAvailable: Int
        get() = runtime.minMemoryAvailable

    val localTimeFloorModifier: List<Pair<Pair<Int, Int>, Double>>
        get() = runtime.localTimeFloorModifier

    fun updateRevenueCache(revenue: Double) {
        synchronized(revenueCache) {
            revenueCache.addLast(revenue)
            while (revenueCache.size > runtime.priceHistImps) revenueCache.removeFirst()
        }
    }

    fun updateDynamicBidsEligibility() {
        isDynamicBidsEnabled = enabled && synchronized(revenueCache) { revenueCache.size >= runtime.priceHistImps }
    }

    private fun userAverageCpm(): Double = synchronized(revenueCache) {
        if (revenueCache.isEmpty()) 0.0 else revenueCache.average() * 1000
    }

    /**
     * The bids for the bucket of the number of interstitials loaded now (the last bucket whose
     * start is reached): the user's average CPM times the bucket's ceiling and floor multipliers.
     */
    val adLoadedBucketData: AdLoadedBucketData?
        @JvmName("adLoadedBucketDataValue") get() {
            if (!enabled) return null
            val loaded = AdmonMediation.instance.mediation.singleMediationDecisionMaker?.maxController
                ?.getInterstitialAdTypeLoadedCount() ?: 0
            val bucket = runtime.adLoadedBuckets.indexOfLast { loaded >= it }
            if (bucket == -1) return null
            val avgCpm = userAverageCpm()
            val floorMultiplier = runtime.bucketFloorMultiplier.getOrNull(bucket)?.getOrNull(payerIndex()) ?: return null
            val ceilMultiplier = runtime.bucketCeilMultiplier.getOrNull(bucket)?.getOrNull(payerIndex()) ?: return null
            val reloadCap = runtime.bucketReloadCap.getOrElse(bucket) { -1 }
            val trackingData = "${AdUtils.toNonScientificString(avgCpm)}@bucket_floor@$floorMultiplier@bucket_ceil@$ceilMultiplier"
            return AdLoadedBucketData(
                bucket,
                AdUtils.toNonScientificString(avgCpm * ceilMultiplier),
                AdUtils.toNonScientificString(avgCpm * floorMultiplier),
                reloadCap,
                trackingData
            )
        }

    fun getAdLoadedBucketData(): AdLoadedBucketData? = adLoadedBucketData

    /** Rewarded videos may be shown as interstitials for users within the RV day thresholds. */
    fun isRewardedVideoInclusionEnabled(): Boolean =
        enabled && FeatureEligibility.isPayerEligibleDiffEligible(runtime.payerEligibleDiffForRv)

    /** The RV backfill unit may be shown as an interstitial for users within the VI day thresholds. */
    fun isRewardedVideoBackfillInclusionEnabled(): Boolean =
        enabled && FeatureEligibility.isPayerEligibleDiffEligible(runtime.payerEligibleDiffForVi)

    /** The weight of a rewarded video's CPM against interstitials'. */
    fun getRewardedVideoInclusionMultipliers(): Double = runtime.payerMultiplierForRv.getOrElse(payerIndex()) { 1.0 }

    fun getMinFloorSwitchForRv(): Boolean = runtime.minFloorSwitchForRv == 1

    fun getReloadAdUnits(): List<String> = runtime.reloadAdUnits

    fun getReloadAdUnitCount(): Int = runtime.reloadAdUnitCount

    /** A loaded interstitial below this CPM is reloaded. */
    fun getReloadCpmThresholdForIt(): Double = runtime.reloadCpmThreshold

    /** The rewarded video's reload CPM: the interstitial's, scaled by the RV-to-IT ratio. */
    fun getReloadCpmThresholdForRv(): Double =
        runtime.reloadCpmThreshold * runtime.rvToItRatio.getOrElse(payerIndex()) { 1.0 }
}
