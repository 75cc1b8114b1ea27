/*
 * Holds one MaxAppOpenAd per ad unit id and sends load, readiness and show requests to it, next to
 * two lookup tables from ad unit id to name and from name to AdUnit2. createAdObj must run for an
 * id before load, isReady or show can reach it; until then those return false and log an error.
 * Calling createAdObj again for an id already held does nothing, so listeners are attached once
 * per ad. The name tables change only through the two update methods, and getAdUnitForAdUnitId
 * chains them. Every map is a plain HashMap inside a singleton, shared by all callers.
 */
package ad.manager

import admon.mediation.ActivityHolder
import admon.mediation.max.MaxAdapterListener
import admon.model.AdUnit2
import admon.model.AdUnitData as BaseAdUnit
import app.net2.AdUtils
import app.net2.Logger2
import com.applovin.mediation.ads.MaxAppOpenAd
import java.util.HashMap

object MaxAppOpenManager{
    private val adUnitIdToNameMap = HashMap<String,String>() // map from adUnitId to name
    val nameToAdUnitMap = HashMap<String,AdUnit2?>() // map from ad unit name to AdUnit2
    private val adUnitIdToAdObjMap = HashMap<String,MaxAppOpenAd>() // map from adUnitId to MaxAppOpenAd obj

    private fun getAdObj(adUnitId: String): MaxAppOpenAd?{
        if (adUnitIdToAdObjMap.containsKey(adUnitId)) {
            return adUnitIdToAdObjMap[adUnitId]
        }
        return null
    }

    /**
     * A null ad removes the id's entry, so the next createAdObj for that id builds a new ad.
     */
    private fun setAdObj(adUnitId: String, ad: MaxAppOpenAd?){
        if (ad != null) {
            adUnitIdToAdObjMap.put(adUnitId, ad)
            // Reads the entry back and compares it by reference; on a mismatch it only logs and
            // leaves the map as it is.
            if (adUnitIdToAdObjMap[adUnitId] !== ad) {
                //something wrong
                Logger2.e("Mediation: Max:","MaxAppOpen: AppOpen updateAdUnitIdToAdObjMap could not write to map")
            }
        } else {
            adUnitIdToAdObjMap.remove(adUnitId)
        }
    }

    fun createAdObj(adUnit: AdUnit2) {
        if (getAdObj(adUnit.adUnitId) != null) {
            //already present
            return
        }
        var ad =
            MaxAppOpenAd(adUnit.adUnitId, ActivityHolder.getInstance().activity!!)

        // One shared listener object gets revenue, ad, review and request callbacks from every ad
        // unit.
        ad.setRevenueListener(MaxAdapterListener)
        ad.setListener(MaxAdapterListener)
        ad.setAdReviewListener(MaxAdapterListener)
        ad.setRequestListener(MaxAdapterListener)

        setAdObj(adUnit.adUnitId, ad)
    }


    /**
     * Returns null if the id has no name or the name has no AdUnit2; only a full chain id → name →
     * unit gives a result.
     */
    fun getAdUnitForAdUnitId(adUnitId: String): BaseAdUnit? {
        var name = getNameForAdUnitId(adUnitId) ?: return null
        return getAdUnitForName(name)
    }

    fun getAdUnitForName(name: String): AdUnit2? {
        if (nameToAdUnitMap.containsKey(name)) {
            return nameToAdUnitMap[name]
        }
        return null
    }

    fun getNameForAdUnitId(adUnitId: String): String? {
        if (adUnitIdToNameMap.containsKey(adUnitId)) {
            return adUnitIdToNameMap[adUnitId]
        }
        return null
    }

    fun isReady(adUnit: AdUnit2): Boolean {
        var ad = getAdObj(adUnit.adUnitId)
        if (ad == null) {
            Logger2.e("Mediation: Max:","MaxAppOpen: adObj not present for app open in isAvailable")
            return false
        }
        return ad.isReady
    }

    fun load(adUnit: AdUnit2): Boolean {
        var ad = getAdObj(adUnit.adUnitId)
        if (ad == null) {
            Logger2.e("Mediation: Max:","MaxAppOpen: adObj not present for app open in load ${adUnit.name}")
            return false
        }
        // Returning true means only that loadAd was called; the load result comes later through
        // the listener.
        ad.loadAd()
        return true
    }

    fun show(adUnit: AdUnit2): Boolean {
        var ad = getAdObj(adUnit.adUnitId)
        if (ad == null) {
            Logger2.e("Mediation: Max:","MaxAppOpen: adObj not present for app open in load")
            return false
        }
        // The unit's name is passed to showAd as the placement.
        ad.showAd(adUnit.name)
        return true
    }

    fun updateAdUnitIdToNameMap(adUnitId: String, name: String) {
        adUnitIdToNameMap.put(adUnitId, name)
        // Logs an error when AdUtils rejects the stored name, even though put has already stored
        // it.
        if (!AdUtils.instance.isValidString(adUnitIdToNameMap[adUnitId]) || adUnitIdToNameMap[adUnitId] != name) {
            //something wrong
            Logger2.e("Mediation: Max:","MaxAppOpen: AppOpen updateAdUnitIdToNameMap could not write to map")
        }
    }

    fun updateNameToAdUnitMap(name: String, AdUnit2: AdUnit2?) {
        // A null AdUnit2 is stored as null, so this check logs an error and getAdUnitForName
        // returns null for that name.
        nameToAdUnitMap.put(name, AdUnit2)
        if (nameToAdUnitMap[name] == null || nameToAdUnitMap[name] !== AdUnit2) {
            //something wrong
            Logger2.e("Mediation: Max:","MaxAppOpen: AppOpen updateNameToAdUnitMap could not write to map")
        }
    }

}
