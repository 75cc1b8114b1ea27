package adconfig

/**
 * The MAX ad-unit names picked for this user, per ad type.
 */
class AdUnitConfig {
    var bannerAdUnit: MutableList<String> = mutableListOf()
    var interstitialAdUnit: MutableList<String> = mutableListOf()
    var rvBackfillAdUnit: MutableList<String> = mutableListOf()
    var videoAdUnit: MutableList<String> = mutableListOf()
    var appOpenAdUnit: MutableList<String> = mutableListOf()
}
