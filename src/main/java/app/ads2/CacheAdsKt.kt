/*
 * Works out a minimum price for an ad unit and starts loading it through the loader that matches
 * its format. Helpers read per-SSP values and multipliers, gate SSPs on price, time cache
 * refreshes and pick a weighted in-house ad. loadCacheAd reads stored statistics from
 * AdCacheManager.userData, and isSspAllowed combines getSspValue with getSspMultiplier.
 * pickInHouseAd filters AdCacheManager.sessionInfo while holding its monitor. When the price step
 * or pickInHouseAd throws, the exception is logged through ErrorLogger using
 * StackTraceUtils.stackTraceLines(t, 10), and the result falls back to 0.0 or null.
 */
package app.ads2

import android.content.Context
import app.ads.AdLoaderHelper
import app.ads.AdWaterfallLoader
import app.ads.AppOpenAdLoader
import app.ads.RewardedAdLoader
import app.ads.RewardedAdWaterfall
import resources.StackTraceUtils
import tech.jalvalor.core_sdk.ads.CrackleAdLoader
import tech.jalvalor.core_sdk.ads.CrackleAdView
import tech.jalvalor.core_sdk.ads.CrackleAppOpenAd
import tech.jalvalor.core_sdk.ads.CrackleInterstitialAd
import tech.jalvalor.core_sdk.ads.CrackleRewardedAd
import tech.jalvalor.core_sdk.ads.CrackleRewardedInterstitialAd
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdLoadConfig
import tech.jalvalor.core_sdk.core.AdType
import tech.jalvalor.core_sdk.core.toAdFormat

/**
 * Loads one ad unit with a price floor taken from its stored statistics, then routes it by the
 * format parsed from adUnit.appId. The floor stays 0.0 when no statistics match placementId or
 * when the computation throws, because price is assigned only after the whole expression succeeds.
 */
fun loadCacheAd(adUnit: AdConfig2, context: Context) {
    var price = 0.0
    try {
        // The base floor is (averagePrice + fillRate) / (lastShownTime + requestCount), taken from
        // the first entry whose adUnitId equals placementId.
        price = AdCacheManager
            .userData
            .adUnitData
            .firstOrNull { i ->
                i.adUnitId == adUnit.placementId
            }?.let { adUnitData ->
                adUnitData.averagePrice.plus(
                    adUnitData.fillRate.toDouble()
                ).div(
                    adUnitData.lastShownTime.plus(
                        adUnitData.requestCount.toDouble()
                    )
                ).let { basePrice ->
                    if (adUnit.boostRatio in .0..<1.0) {
                        // With boostRatio in [0, 1), the ratio lastShownTime * 100 /
                        // lastRequestTime selects an adjustment. Any other boostRatio keeps the
                        // base floor as it is.
                        adUnitData
                            .lastShownTime
                            .toDouble()
                            .times(100)
                            .div(
                                adUnitData.lastRequestTime.toDouble()
                            ).let {
                                // Thresholds are checked high first. For base 2.0 and boostRatio
                                // 0.25, a ratio above highThreshold gives 2.5, a ratio above only
                                // lowThreshold gives 1.5, and anything else keeps 2.0.
                                when {
                                    it > adUnit.highThreshold -> basePrice * adUnit.boostRatio.plus(1.0)
                                    it > adUnit.lowThreshold -> basePrice * 1.0.minus(adUnit.boostRatio)

                                    else -> basePrice
                                }
                            }
                    } else basePrice
                }
            } ?: .0
    } catch (t: Throwable) {
        StackTraceUtils
            .stackTraceLines(t, 10)
            .joinToString(
                separator = "\n"
            )
            .let { string ->
                ErrorLogger.logError(
                    errorMessage = string,
                    type = "LOAD_CACHE_AD_EXCEPTION"
                )
            }
    }
    val adType = adUnit.appId
        .toAdFormat(
        )
    // Every branch passes the same adUnit and floor to one loader. The first group goes through
    // AdLoaderHelper bidding, and the second goes through the waterfall loader with a one-item
    // format list.
    when (adType) {
        is AdType.AB,
        is AdType.Banner2,
        is AdType.CB,
        is AdType.LB,
        is AdType.LeB,
        is AdType.RB -> {
            CrackleAdView
                .Companion
                .let {
                    AdLoaderHelper.loadAdWithBidding(
                        context = context,
                        adUnitInfo = adUnit,
                        adFormat = listOf(adType),
                        minPrice = price
                    )
                }
        }

        is AdType.AU,
        is AdType.CU,
        is AdType.LU,
        is AdType.LeU,
        is AdType.RU,
        is AdType.Unified -> {
            CrackleAdLoader
                .waterfallLoader
                .let {
                    it
                        .loadWithRetryForFormats(
                            context = context,
                            adUnitInfo = adUnit,
                            adFormat = listOf(adType),
                            minPrice = price
                        )
                }
        }

        is AdType.NativeAd2 -> {
            // NativeAd2 uses loadWithRetry, which takes no format list, unlike the group above.
            CrackleAdLoader
                .waterfallLoader
                .let {
                    it
                        .loadWithRetry(
                            context = context,
                            adUnitInfo = adUnit,
                            minPrice = price
                        )
                }
        }

        is AdType.AO -> {
            CrackleAppOpenAd
                .loader
                .let {
                    it
                        .loadAppOpenAd(
                            context = context,
                            adUnitInfo = adUnit,
                            minPrice = price
                        )
                }
        }

        is AdType.Interstitial2 -> {
            CrackleInterstitialAd
                .Companion
                .loadAd(
                    context = context,
                    config = adUnit,
                    price = price
                )
        }

        is AdType.Rewarded2 -> {
            CrackleRewardedAd
                .loader
                .let {
                    it
                        .loadRewardedAd(
                            activity = context,
                            adUnitInfo = adUnit,
                            minPrice = price
                        )
                }
        }

        is AdType.RI -> {
            CrackleRewardedInterstitialAd
                .Companion
                .let {
                    RewardedAdWaterfall
                        .loadAdUnit(
                            context = context,
                            adUnitInfo = adUnit,
                            floorPrice = price
                        )
                }
        }
    }
}

/**
 * Maps an SSP key to the AdConfig2 value used for it. Keys "3" and "14" both give adUnitId, "8"
 * gives the stored consent string or an empty one when it is null, and any unlisted key gives
 * placementId.
 */
fun getSspValue(
    sspName: String,
    adUnit: AdConfig2
) = when (sspName) {
    "1" -> adUnit.adFormat
    "2" -> adUnit.ssp2Id
    "3" -> adUnit.adUnitId
    "4" -> adUnit.ssp4Id
    "5" -> adUnit.region
    "6" -> adUnit.network
    "7" -> adUnit.ssp7Id
    "8" -> AdCacheManager.consentData.consentString.orEmpty()
    "11" -> adUnit.ssp11Id
    "12" -> adUnit.ssp12Id
    "14" -> adUnit.adUnitId
    else -> adUnit.placementId
}

/**
 * Gives the multiplier that isSspAllowed applies for each SSP key. Keys without their own field
 * use 1, and that includes keys that getSspValue handles but this function does not.
 */
fun getSspMultiplier(
    sspName: String,
    adUnit: AdConfig2
) = when (sspName) {
    "1" -> adUnit.limit
    "4" -> adUnit.ssp4Multiplier
    "6" -> adUnit.ssp6Multiplier
    "11" -> adUnit.ssp11Multiplier
    "12" -> adUnit.ssp12Multiplier
    else -> 1
}

/**
 * Allows an SSP when its number of comma-separated values times its multiplier reaches the price
 * in hundredths, rounded up.
 */
fun isSspAllowed(
    adUnit: AdConfig2,
    sspName: String,
    price: Double
): Boolean {

    // SSPs outside this set are always allowed
    val floorPriceOk = setOf("1", "4", "6", "11", "12").contains(sspName).not()
    if (floorPriceOk) return true

    val sspValue = getSspValue(
        sspName = sspName,
        adUnit = adUnit
    )
    val multiplier = getSspMultiplier(
        sspName = sspName,
        adUnit = adUnit
    )
    // The count is commas plus one, so "x,y,z" counts 3, and a value with no comma counts 1 even
    // when it is empty.
    val sspCount = sspValue.count { sspValueIndex ->
        sspValueIndex == ','
    }.plus(1)
    // Subtracting 1e-9 before ceil stops floating-point noise from pushing a whole number up. 0.07
    // * 100 is 7.000000000000001, which would ceil to 8, but with the subtraction it gives 7. With
    // price 0.05 the ceiling is 5, so value "x,y,z" with multiplier 2 gives 3 * 2 = 6 >= 5 and is
    // allowed.
    val ceiling = price.times(
        100
    )
        .minus(.000000001)
        .let(
            Math::ceil
        ).toInt()
    return sspCount.times(multiplier) >= ceiling
}

/**
 * Returns true only when sampleRate is below 1.0 and at least refreshHours have passed since
 * userData.lastRefreshTime. 3600000 is milliseconds per hour, so refreshHours 6 needs 21,600,000
 * ms.
 */
fun shouldRefreshCache(
    adUnit: AdConfig2
): Boolean {
    return adUnit.sampleRate < 1.0
            &&
            (
                    System.currentTimeMillis()
                        .minus(
                            AdCacheManager
                                .userData
                                .lastRefreshTime
                        )
                        >=
                            AdCacheManager
                                .config
                                .refreshHours
                                .times(
                                    3600000L
                                )
                    )
}

/**
 * Picks one in-house config for this unit at random, weighted by weight. Returns null when no
 * config qualifies or when an exception is thrown.
 */
fun pickInHouseAd(adUnit: AdConfig2, price: Double): AdLoadConfig? {
    try {
        val currentTime = System.currentTimeMillis()
        // The filter runs while holding the sessionInfo monitor. filter returns a new list, so the
        // selection below runs outside the lock.
        val validAdLoadConfigs = synchronized(AdCacheManager.sessionInfo) {
            AdCacheManager.sessionInfo.adLoadConfigs.filter {
                // A config qualifies only when all of these hold. consentGiven must be exactly
                // true, so null fails. "13" must be among sspIds. Its price must be at or above
                // the floor, or exactly 0.0. Its adUnitId must be contained in placementId. The
                // current time must fall strictly between startTime and endTime.
                // checkInHouseFrequencyCap must return false.
                AdCacheManager.consentData.consentGiven == true
                        &&
                        adUnit
                            .sspIds
                            .contains("13")
                        &&
                        (
                                it.price >= price
                                        ||
                                        it.price == 0.0
                                )
                        &&
                        adUnit.placementId.contains(it.adUnitId)
                        &&
                        it.startTime < currentTime
                        &&
                        it.endTime > currentTime
                        &&
                        !FrequencyCapper
                            .checkInHouseFrequencyCap(it)
            }
        }
        if (validAdLoadConfigs.isNotEmpty()) {
            // Weighted draw: weights 2 and 3 give a total of 5, and Math.random() of 0.5 gives
            // 2.5. The running sum 2 is below 2.5 and 5 is not, so the second config is chosen.
            // Each config wins with a chance close to its share of the total.
            val totalWeight = validAdLoadConfigs
                .sumOf { it.weight }
            val weightedRandom = Math
                .random()
                .times(totalWeight)
            return validAdLoadConfigs.let { configs ->
                var sum = 0
                configs.firstOrNull {
                    sum += it.weight
                    weightedRandom <= sum
                }
            }
        }
    } catch (t: Throwable) {
        StackTraceUtils
            .stackTraceLines(t, 10)
            .joinToString(
                separator = "\n"
            )
            .let { string ->
                ErrorLogger.logError(
                    errorMessage = string,
                    type = "GET_IN_HOUSE_INFO_EXCEPTION"
                )
            }
    }
    return null
}
