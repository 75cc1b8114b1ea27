package ads.data

/**
 * What a mediation reports about a loaded or shown ad: the network that served it, the network's
 * placement, the creative and the waterfall. A missing value is "".
 */
class AdData2(networkName: String? = "", creativeId: String? = "", networkPlacement: String? = "") {
    var networkName: String = networkName ?: ""
    var creativeId: String = creativeId ?: ""
    var networkPlacement: String = networkPlacement ?: ""
    var waterfallName: String = ""
}
