package ads.mediation

import admon.model.AdUnit2

/**
 * The app-open format's model of the multi-mediation path, beside the interstitial, rewarded and
 * banner models: its units by name and by ad-unit id. App-open units keep no floors or ceilings.
 */
class AppOpenModel {
    val nameToAdUnitMap = HashMap<String, AdUnit2>()
    private val adUnitIdToName = HashMap<String, String>()

    fun updateNameToAdUnitMap(adUnitName: String, adUnit: AdUnit2) {
        nameToAdUnitMap[adUnitName] = adUnit
        adUnitIdToName[adUnit.adUnitId] = adUnitName
    }

    fun getAdUnitForName(adUnitName: String?): AdUnit2? = adUnitName?.let { nameToAdUnitMap[it] }

    fun getAdUnitForAdUnitId(adUnitId: String?): AdUnit2? = getAdUnitForName(adUnitIdToName[adUnitId])
}
