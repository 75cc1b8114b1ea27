/*
 * Decides whether banner caching is switched on for the current user and answers per-ad-unit
 * refresh and reload settings from parsed configuration. loadBannerCaching fetches three runtime
 * strings from the mediation config and has the shared bannerCachingRuntimes parse them. If
 * parsing succeeds, it checks calendar-day eligibility by payer status, sets bannerCachingEnabled,
 * and only then computes isPcbEligible. The read-only properties and getRefreshReloadForAdUnit
 * read straight from bannerCachingRuntimes, so they return its defaults until a successful load.
 */
package ads.bannercaching

import admon.mediation.AdmonMediation
import admon.model.AdUnitData
import app.net2.Logger2

class BannerCachingManager {

    /**
     * Set only by loadBannerCaching; it is never cleared here when a later load fails.
     */
    var bannerCachingEnabled: Boolean = false
    val bannerCachingRuntimes = BannerCachingRuntimes()
    var isPcbEligible: Boolean = false

    val adUnitsToInit: List<String>
        get() {
            return bannerCachingRuntimes.adUnitsToInit
        }

    val earliestLoadedShowFlag: Boolean
        get() {
            return bannerCachingRuntimes.showEarliestLoadedFlag
        }

    val timeToInitialize: Int
        get() {
            return bannerCachingRuntimes.timeToInitialize
        }

    /**
     * A threshold of -1 for the user's payer group turns the feature off for that group; otherwise
     * the user qualifies when calendarDay reaches the threshold. For example, a payer with
     * payerMinDiff 3 qualifies on day 5 but not on day 2.
     */
    fun isUserEligible(): Boolean {
        var isEligible = false
        val isPayer = AdmonMediation.instance.applicationData.payerStatus
        val userCalendarDay = AdmonMediation.instance.applicationData.calendarDay
        if(isPayer && bannerCachingRuntimes.payerMinDiff == -1
            || !isPayer && bannerCachingRuntimes.nonPayerMinDiff == -1) return false

        if(isPayer && userCalendarDay >= bannerCachingRuntimes.payerMinDiff) {
            isEligible = true
        }
        else if(!isPayer && userCalendarDay >= bannerCachingRuntimes.nonPayerMinDiff) {
            isEligible = true
        }
        return isEligible
    }

    /**
     * Eligible when the price-ceiling minDiff is at or below the calendar day; minDiff 7 on day 7
     * gives true. An exception is logged and leaves isPcbEligible at its previous value.
     */
    fun checkPcbEligibility() {
        try {
            val userCalendarDay = AdmonMediation.instance.applicationData.calendarDay
            val minDiff = bannerCachingRuntimes.bannerPriceCeiling.minDiff
            Logger2.d("BelvaVo:", "bannerCaching: checkPCBEligibility: " +
                    "userCalendarDay: $userCalendarDay, pcbMinDiff: $minDiff")
            isPcbEligible = minDiff <= userCalendarDay
            Logger2.d("BelvaVo:", "bannerCaching: checkPCBEligibility: " +
                    "isEligible: $isPcbEligible")
        }
        catch (e: Exception) {
            Logger2.e("BelvaVo:", "bannerCaching: checkPCBEligibility: " +
                    "error checking eligibility", e)
        }
    }

    /**
     * A network-specific pair wins when its refresh value is not -1. Otherwise the ad unit's
     * position in adUnitsToInit picks the entries at that position: with units [a, b], refresh
     * ["30", "60"] and reload ["10", "20"], unit b gives (60, 20). Pair(-1, -1) means no setting:
     * an unknown unit, lists that are too short, or a non-numeric entry, whose exception is
     * caught.
     */
    fun getRefreshReloadForAdUnit(adUnit: AdUnitData): Pair<Int, Int> {
        try {
            if (bannerCachingRuntimes.networksToConsider.containsKey(adUnit.loadedNetwork)) {
                val res = bannerCachingRuntimes.networksToConsider[adUnit.loadedNetwork]
                if (res != null && res.first != -1) return res
            }
            val adUnitIndex = bannerCachingRuntimes.adUnitsToInit.indexOf(adUnit.name)
            if (adUnitIndex == -1) return Pair(-1, -1)
            if (bannerCachingRuntimes.refreshInterval.size > adUnitIndex
                && bannerCachingRuntimes.reloadInterval.size > adUnitIndex
            ) return Pair(
                bannerCachingRuntimes.refreshInterval[adUnitIndex].toInt(),
                bannerCachingRuntimes.reloadInterval[adUnitIndex].toInt()
            )
        }
        catch (e: java.lang.Exception) {
            Logger2.e("BelvaVo:", "exception in banner caching", e)
        }
        return Pair(-1, -1)
    }

    /**
     * Returns true only when the runtimes parse and the user is eligible.
     */
    fun loadBannerCaching(userVariant: Int): Boolean {
        Logger2.d("BelvaVo:", "bannerCaching: loading runtimes")
        val bannerRuntime1 = AdmonMediation.instance.admonConfig.getRuntime("admon_multi_banner_set1")
        val bannerRuntime2 = AdmonMediation.instance.admonConfig.getRuntime("admon_multi_banner_set2")
        val bannerRuntime3 = AdmonMediation.instance.admonConfig.getRuntime("admon_multi_banner_set3")
        // Joining with "#" lets loadRuntimes treat each string as a separate set and use the first
        // one matching the variant.
        val successLoading = bannerCachingRuntimes.loadRuntimes(bannerRuntime1 + "#" + bannerRuntime2 + "#" + bannerRuntime3, userVariant)
        if(successLoading) {
            Logger2.d("Mediation:", "bannerCaching: runtime loading success, checking eligibility")
            if(isUserEligible()) {
                Logger2.d("Mediation:", "bannerCaching: userEligible, marking feature on,")
                bannerCachingEnabled = true

                checkPcbEligibility()
                return true
            }
            else {
                Logger2.d("Mediation:", "bannerCaching:user not eligible")
            }
        }
        return false
    }
}
