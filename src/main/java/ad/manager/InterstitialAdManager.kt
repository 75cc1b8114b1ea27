package ad.manager

import admon.mediation.ActivityHolder
import ads.amazon.AmazonBids
import admon.mediation.max.MaxAdapterListener
import admon.model.AdUnitData
import admon.model.AdUnitInfo
import app.net2.AdUtils
import app.net2.Logger2
import com.applovin.mediation.ads.MaxInterstitialAd

/**
 * Keeps one MaxInterstitialAd per adUnitId, plus id-to-name and name-to-unit lookups, as MaxAppOpenManager
 * does for app-open ads.
 */
object InterstitialAdManager {
    private val adUnitIdToNameMap = HashMap<String, String>() // map from adUnitId to name
    private val nameToAdUnitMap = HashMap<String, AdUnitInfo>() // map from ad unit name to AdUnitInfo
    private val adUnitIdToAdObjMap = LinkedHashMap<String, MaxInterstitialAd>() // map from adUnitId to MaxInterstitialAd, in creation order

    private fun getAdObj(adUnitId: String): MaxInterstitialAd? = adUnitIdToAdObjMap[adUnitId]

    fun createAdObj(adUnit: AdUnitInfo) {
        // At most one ad object per adUnitId; repeat calls keep the existing one.
        if (getAdObj(adUnit.adUnitId) != null) {
            return
        }
        val ad = MaxInterstitialAd(adUnit.adUnitId, ActivityHolder.getInstance().activity)
        // Every ad object reports to the same shared listener.
        ad.setRevenueListener(MaxAdapterListener)
        ad.setListener(MaxAdapterListener)
        ad.setAdReviewListener(MaxAdapterListener)
        ad.setRequestListener(MaxAdapterListener)
        adUnitIdToAdObjMap[adUnit.adUnitId] = ad
    }

    fun destroy(adUnit: AdUnitInfo) {
        val ad = adUnitIdToAdObjMap.remove(adUnit.adUnitId) ?: return
        ad.destroy()
    }

    fun getAdUnitForAdUnitId(adUnitId: String): AdUnitData? {
        val name = getNameForAdUnitId(adUnitId) ?: return null
        return getAdUnitForName(name)
    }

    fun getAdUnitForName(name: String): AdUnitInfo? = nameToAdUnitMap[name]

    fun getNameForAdUnitId(adUnitId: String): String? = adUnitIdToNameMap[adUnitId]

    fun getNameToAdUnitMap(): HashMap<String, AdUnitInfo> = nameToAdUnitMap

    fun isReady(adUnit: AdUnitInfo): Boolean {
        val ad = getAdObj(adUnit.adUnitId)
        if (ad == null) {
            Logger2.e("Mediation: Max:", "InterstitialAdManager: adObj not present in isReady ${adUnit.name}")
            return false
        }
        return ad.isReady
    }

    /**
     * True means loadAd was requested. Without an ad object the load fails, unless
     * attemptReinitialize asks for the object to be made first.
     */
    fun load(adUnit: AdUnitInfo, attemptReinitialize: Boolean): Boolean {
        if (getAdObj(adUnit.adUnitId) == null && attemptReinitialize) {
            createAdObj(adUnit)
        }
        val ad = getAdObj(adUnit.adUnitId)
        if (ad == null) {
            Logger2.e("Mediation: Max:", "InterstitialAdManager: adObj not present in load ${adUnit.name}")
            return false
        }
        // The controllers pass the unit's Amazon eligibility here (as MaxBanners.load's prefetch):
        // then the APS bid is fetched first and AmazonBids loads the ad with it.
        if (attemptReinitialize) AmazonBids.getAmazonInterstitialBids(ad, adUnit) else ad.loadAd()
        return true
    }

    fun show(adUnit: AdUnitInfo): Boolean {
        val ad = getAdObj(adUnit.adUnitId)
        if (ad == null) {
            Logger2.e("Mediation: Max:", "InterstitialAdManager: adObj not present in show ${adUnit.name}")
            return false
        }
        // The unit name is passed to showAd as the placement.
        ad.showAd(adUnit.name)
        return true
    }

    fun updateAdUnitIdToNameMap(adUnitId: String, name: String) {
        adUnitIdToNameMap[adUnitId] = name
        if (!AdUtils.isValidString(adUnitIdToNameMap[adUnitId])) {
            Logger2.e("Mediation: Max:", "InterstitialAdManager: updateAdUnitIdToNameMap could not write to map")
        }
    }

    /**
     * A null unit removes the name.
     */
    fun updateNameToAdUnitMap(name: String, adUnit: AdUnitInfo?) {
        if (adUnit == null) {
            nameToAdUnitMap.remove(name)
        } else {
            nameToAdUnitMap[name] = adUnit
        }
    }

    fun getNumberOfAdUnitsInitialised(): Int = adUnitIdToAdObjMap.size

    /** The names of the units that have an ad object. */
    fun getInitializedPlacementNames(): List<String> =
        adUnitIdToAdObjMap.keys.mapNotNull { getNameForAdUnitId(it) }

    /** The unit whose ad object was made last. */
    fun getAdUnitWithLastInitializedAdObj(): AdUnitInfo? {
        val adUnitId = adUnitIdToAdObjMap.keys.lastOrNull() ?: return null
        return getNameForAdUnitId(adUnitId)?.let { getAdUnitForName(it) }
    }

    /** A unit that has no ad object yet. */
    fun getAdUnitWithNullAdObj(): AdUnitInfo? =
        nameToAdUnitMap.values.firstOrNull { getAdObj(it.adUnitId) == null }

    /**
     * Sets the ceiling ("mCv4b") and floor ("jC7Fp") bids of the unit's next load, as MaxBanners
     * does for banners; an empty value takes the default, a null one is left out.
     */
    fun setDynamicBids(adUnit: AdUnitInfo, bidPrice: String?, impressionLevelBids: String?, disablePrecache: Boolean): Boolean {
        val ad = getAdObj(adUnit.adUnitId)
        if (ad == null) {
            Logger2.e("Mediation: Max:", "InterstitialAdManager: adObj not present in set dynamic bids ${adUnit.name}")
            return false
        }
        val bidPriceValue = if (bidPrice == "") "1000.0" else bidPrice
        val impressionLevelBidsValue = if (impressionLevelBids == "") "0.0" else impressionLevelBids
        if (AdUtils.isValidString(bidPriceValue)) {
            ad.setExtraParameter("mCv4b", bidPriceValue)
        }
        if (AdUtils.isValidString(impressionLevelBidsValue)) {
            ad.setExtraParameter("jC7Fp", impressionLevelBidsValue)
        }
        if (disablePrecache) {
            ad.setExtraParameter("disable_precache", "true")
        }
        return true
    }
}
