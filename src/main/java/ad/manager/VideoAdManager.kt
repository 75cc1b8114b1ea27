package ad.manager

import admon.mediation.ActivityHolder
import ads.amazon.AmazonBids
import admon.mediation.max.MaxAdapterListener
import admon.model.AdUnitData
import admon.model.AdUnitRv
import app.net2.AdUtils
import app.net2.Logger2
import com.applovin.mediation.ads.MaxRewardedAd

/**
 * Keeps one MaxRewardedAd per adUnitId, plus id-to-name and name-to-unit lookups, as MaxAppOpenManager
 * does for app-open ads.
 */
object VideoAdManager {
    private val adUnitIdToNameMap = HashMap<String, String>() // map from adUnitId to name
    private val nameToAdUnitMap = HashMap<String, AdUnitRv>() // map from ad unit name to AdUnitRv
    private val adUnitIdToAdObjMap = LinkedHashMap<String, MaxRewardedAd>() // map from adUnitId to MaxRewardedAd, in creation order

    private fun getAdObj(adUnitId: String): MaxRewardedAd? = adUnitIdToAdObjMap[adUnitId]

    fun createAdObj(adUnit: AdUnitRv) {
        // At most one ad object per adUnitId; repeat calls keep the existing one.
        if (getAdObj(adUnit.adUnitId) != null) {
            return
        }
        val ad = MaxRewardedAd.getInstance(adUnit.adUnitId, ActivityHolder.getInstance().activity)
        // Every ad object reports to the same shared listener.
        ad.setRevenueListener(MaxAdapterListener)
        ad.setListener(MaxAdapterListener)
        ad.setAdReviewListener(MaxAdapterListener)
        ad.setRequestListener(MaxAdapterListener)
        adUnitIdToAdObjMap[adUnit.adUnitId] = ad
    }

    fun destroy(adUnit: AdUnitRv) {
        val ad = adUnitIdToAdObjMap.remove(adUnit.adUnitId) ?: return
        ad.destroy()
    }

    fun getAdUnitForAdUnitId(adUnitId: String): AdUnitData? {
        val name = getNameForAdUnitId(adUnitId) ?: return null
        return getAdUnitForName(name)
    }

    fun getAdUnitForName(name: String): AdUnitRv? = nameToAdUnitMap[name]

    fun getNameForAdUnitId(adUnitId: String): String? = adUnitIdToNameMap[adUnitId]

    fun getNameToAdUnitMap(): HashMap<String, AdUnitRv> = nameToAdUnitMap

    fun isReady(adUnit: AdUnitRv): Boolean {
        val ad = getAdObj(adUnit.adUnitId)
        if (ad == null) {
            Logger2.e("Mediation: Max:", "VideoAdManager: adObj not present in isReady ${adUnit.name}")
            return false
        }
        return ad.isReady
    }

    /**
     * True means loadAd was requested. Without an ad object the load fails, unless
     * attemptReinitialize asks for the object to be made first.
     */
    fun load(adUnit: AdUnitRv, attemptReinitialize: Boolean): Boolean {
        if (getAdObj(adUnit.adUnitId) == null && attemptReinitialize) {
            createAdObj(adUnit)
        }
        val ad = getAdObj(adUnit.adUnitId)
        if (ad == null) {
            Logger2.e("Mediation: Max:", "VideoAdManager: adObj not present in load ${adUnit.name}")
            return false
        }
        // The controllers pass the unit's Amazon eligibility here (as MaxBanners.load's prefetch):
        // then the APS bid is fetched first and AmazonBids loads the ad with it.
        if (attemptReinitialize) AmazonBids.getAmazonRewardedVideoBids(ad, adUnit) else ad.loadAd()
        return true
    }

    fun show(adUnit: AdUnitRv): Boolean {
        val ad = getAdObj(adUnit.adUnitId)
        if (ad == null) {
            Logger2.e("Mediation: Max:", "VideoAdManager: adObj not present in show ${adUnit.name}")
            return false
        }
        // The unit name is passed to showAd as the placement.
        ad.showAd(adUnit.name)
        return true
    }

    fun updateAdUnitIdToNameMap(adUnitId: String, name: String) {
        adUnitIdToNameMap[adUnitId] = name
        if (!AdUtils.isValidString(adUnitIdToNameMap[adUnitId])) {
            Logger2.e("Mediation: Max:", "VideoAdManager: updateAdUnitIdToNameMap could not write to map")
        }
    }

    /**
     * A null unit removes the name.
     */
    fun updateNameToAdUnitMap(name: String, adUnit: AdUnitRv?) {
        if (adUnit == null) {
            nameToAdUnitMap.remove(name)
        } else {
            nameToAdUnitMap[name] = adUnit
        }
    }
}
