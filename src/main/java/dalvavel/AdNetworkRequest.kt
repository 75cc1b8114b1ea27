package dalvavel

/**
 * One network's post-bid request for the DalvaVel controllers: load at a floor with a timeout,
 * show, and on losing tell the network and destroy.
 */
interface AdNetworkRequest {
    fun isRequestActive(adType: Int): Boolean
    fun sendInterLoadRequest(bidFloor: Double, timeout: Int): Boolean
    fun sendInterShowRequest(): Boolean
    fun sendRewardedLoadRequest(bidFloor: Double, timeout: Int): Boolean
    fun sendRewardedShowRequest(): Boolean
    fun sendLossNotifAndDestroy(adType: Int, winnerNetwork: String, revenue: Double, trackingData: MutableMap<String, String>): Boolean
    fun terminateRequest(adType: Int, mediatedTrackingReqId: Int)
}
