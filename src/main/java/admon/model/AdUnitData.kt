/*
 * Holds the per-ad-unit state that mediation reads and updates around each ad request: identity,
 * timestamps, counters, price bounds and bid tracking. Timestamps start at 0, which the
 * elapsed-time getters treat as never set. When AdmonMediation reports that automation is running,
 * revenue, loadedNetwork and getCpm return values from AutomationData whenever those values are
 * non-empty. Call updateDataBeforeRequest before each request so that the counters and the
 * historical client stay in step. The class is abstract, so only subclasses are instantiated.
 */
package admon.model

import admon.mediation.AdmonMediation
import app.velmetro.AutomationData
import app.net2.AdUtils
import app.net2.Logger2
import kotlinx.serialization.Serializable

@Serializable
abstract class AdUnitData(var name: String = "", var mediationAdType: Int = 0,
                          var gamePlacement: Int = 0, var adUnitId: String = "",
                          var trackAdType: String = "", var mediationSource: Int
    = 1) {
    var requestTimeStamp: Long = 0L
    var retryTimeStamp: Long = 0L
    var loadTimeStamp: Long = 0L
    var viewTimeStamp: Long = 0L
    var gameViewRequestTimeStamp: Long = 0L
    var revenueReceivedTimeStamp: Long = 0L
    var clickTimeStamp: Long = 0L
    var closeTimeStamp: Long = 0L

    var retryCount = 0
    var requestCount = 0
    var retryCountAtRequest = 0
    var viewCount = 0
    var gameViewRequestCount = 0

    var loadBucketIndex = -1
    var reloadBucketRetryCount = 0

    var preloadAdCountAtRequest = -1

    var adTypeRequestId= 0
    var adUnitRequestId= 0

    var loadInProgress = false

    var loaded = false
        set(value) {
            Logger2.d("BelvaVo:", "adUnitLoaded: $name:: $value")
            field = value
        }

    /**
     * The automation value is a CPM string, so it is divided by 1000 to give per-impression
     * revenue: "2.5" gives 0.0025. While it applies, the stored field is ignored but can still be
     * set.
     */
    var revenue = 0.0
        get() {
            if (AdmonMediation.getInstance().isAutomationRunning()) {
                var automationCpm = AutomationData.getInstance().getAdUnitCpm(this)
                if(automationCpm.isNotEmpty()) {
                    return automationCpm.toDouble()/1000
                }
            }
            return field
        }
        set(value) {
            field = value
        }


    var cpmCeil = "0.0"
    var cpmFloor = "0.0"

    var creativeId = ""

    var adReviewCreativeId = ""

    /**
     * There is no custom setter, so assignments always store to the field, but reads return the
     * automation network name whenever it is non-empty.
     */
    var loadedNetwork = ""
        get() {
            if (AdmonMediation.getInstance().isAutomationRunning()) {
                var networkName = AutomationData.getInstance().getNetworkName(this)
                if(networkName.isNotEmpty()) {
                    return networkName
                }
            }
            return field
        }

    var waterFallName = ""
    var networkPlacement = ""
    // Expected as "userAvgCpm@floorType@floorMultiplier@ceilType@ceilMultiplier"
    var dynamicBidTrackingData = ""
    set(value) {
        field = value
        var values = value.split("@")
        if(values.size >= 5) {
            userAvgCpmAtRequest = values[0]
            floorType = values[1]
            cpmFloorMultiplier = values[2]
            ceilType = values[3]
            cpmCeilMultiplier = values[4]
        }

    }

    var userAvgCpmAtRequest = "0.0"

    var cpmCeilMultiplier = "0.0"
    var cpmFloorMultiplier = "0.0"
    var multiplierType = "other_multiplier"
    var ceilType = "no_ceil"
    var floorType = "no_floor"
    var showMultiplier = 1.0

    var isAutomationLoad = false

    /**
     * Ad type 1 is resolved by name. "INTERSTITIAL", or any name containing lowercase
     * "interstitial", gives 1, and "RV_BACKFILL" gives 3. Types 3 and 4 map to the same number,
     * and any other type leaves gamePlacement unchanged.
     */
    fun resetGamePlacement() {
        if(mediationAdType == 1) {
            this.gamePlacement =
                if(name == "INTERSTITIAL" || name.contains("INTERSTITIAL".lowercase())) {
                    1
                }
                else if(name == "RV_BACKFILL") {
                    3
                }
                else {
                    // This return leaves the whole method, so type-1 units with other names keep
                    // their current placement.
                    return
                }
        }
        else if(mediationAdType == 3){
            this.gamePlacement = 3
        }
        else if(mediationAdType == 4){
            this.gamePlacement = 4
        }
    }

    /**
     * Each getAdTimeSince method returns -1 while its timestamp is 0. Otherwise it returns the
     * current timestamp minus the stored one, in getCurrentTimestamp's units.
     */
    fun getAdTimeSinceGameViewRequest() : Long {
        if(gameViewRequestTimeStamp == 0L) {
            return -1L
        }
        return AdUtils.instance.getCurrentTimestamp() - gameViewRequestTimeStamp
    }

    fun getAdTimeSinceLoad() : Long {
        if(loadTimeStamp == 0L) {
            return -1L
        }
        return AdUtils.instance.getCurrentTimestamp() - loadTimeStamp
    }

    fun getAdTimeSinceRequest() : Long {
        if(requestTimeStamp == 0L) {
            return -1L
        }
        return AdUtils.instance.getCurrentTimestamp() - requestTimeStamp
    }

    fun getAdTimeSinceRetry() : Long {
        if(retryTimeStamp == 0L) {
            return -1L
        }
        return AdUtils.instance.getCurrentTimestamp() - retryTimeStamp
    }

    fun getAdTimeSinceView() : Long {
        if(viewTimeStamp == 0L) {
            return -1L
        }
        return AdUtils.instance.getCurrentTimestamp() - viewTimeStamp
    }

    /**
     * The automation CPM is returned unscaled. Otherwise revenue is scaled up: 0.0025 gives 2.5.
     * The revenue getter cannot substitute automation data here, because this branch runs only
     * when that data is empty or automation is off.
     */
    fun getCpm() : Double {
        if (AdmonMediation.getInstance().isAutomationRunning()) {
            var automationCpm = AutomationData.getInstance().getAdUnitCpm(this)
            if(automationCpm.isNotEmpty()) {
                return automationCpm.toDouble()
            }
        }
        return revenue*1000
    }


    // The getters above are also read as properties.
    val adTimeSinceGameViewRequest: Long
        /**
         * The JvmName annotations are needed because the getAdTimeSince and getCpm functions
         * already use the JVM getter names these properties would otherwise get.
         */
        @JvmName("adTimeSinceGameViewRequestValue") get() = getAdTimeSinceGameViewRequest()
    val adTimeSinceLoad: Long
        @JvmName("adTimeSinceLoadValue") get() = getAdTimeSinceLoad()
    val adTimeSinceRequest: Long
        @JvmName("adTimeSinceRequestValue") get() = getAdTimeSinceRequest()
    val adTimeSinceRetry: Long
        @JvmName("adTimeSinceRetryValue") get() = getAdTimeSinceRetry()
    val adTimeSinceView: Long
        @JvmName("adTimeSinceViewValue") get() = getAdTimeSinceView()
    val cpm: Double
        @JvmName("cpmValue") get() = getCpm()

    fun resetReloadBucketRetryCount() {
        reloadBucketRetryCount = 0
    }

    /**
     * Clearing the timestamp too makes getAdTimeSinceRetry return -1 until the next retry.
     */
    fun resetRetryCount() {
        retryCount = 0
        retryTimeStamp = 0L
    }

    fun setClickTimeStamp() {
        clickTimeStamp = AdUtils.instance.getCurrentTimestamp()
    }

    fun setCloseTimeStamp() {
        closeTimeStamp = AdUtils.instance.getCurrentTimestamp()
    }

    fun setGameViewRequestTimeStamp() {
        gameViewRequestTimeStamp = AdUtils.instance.getCurrentTimestamp()
    }

    fun setLoadTimeStamp() {
        loadTimeStamp = AdUtils.instance.getCurrentTimestamp()
    }

    fun setRequestTimeStamp() {
        requestTimeStamp = AdUtils.instance.getCurrentTimestamp()
    }

    fun setRevenueReceivedTimeStamp() {
        revenueReceivedTimeStamp = AdUtils.instance.getCurrentTimestamp()
    }

    fun setViewTimeStamp() {
        viewTimeStamp = AdUtils.instance.getCurrentTimestamp()
    }

    fun setNoCeil() {
        ceilType = "no_ceil"
        cpmCeilMultiplier = "0.0"
        cpmCeil = "0.0"
    }

    /**
     * Unlike setNoCeil, this also records the user's historical CPM, written as a non-scientific
     * string.
     */
    fun setNoFloor(userHistoricCpm : Double) {
        floorType = "no_floor"
        cpmFloorMultiplier = "0.0"
        cpmFloor = "0.0"
        userAvgCpmAtRequest = AdUtils.instance.toNonScientificString(userHistoricCpm)
    }

    /**
     * The IDs are today's request counts from the historical client. Missing day data yields 0.
     */
    fun setRequestIDs() {
        this.adUnitRequestId = AdmonMediation.getInstance().getFeatureController()
            .historicalClient.getAdUnitDayData(this.name)?.requestCount?:0
        this.adTypeRequestId  = AdmonMediation.getInstance().getFeatureController()
            .historicalClient.getAdTypeDayData(this.gamePlacement)?.requestCount?:0
    }

    fun incGameViewRequestCount() {
        gameViewRequestCount++
    }

    fun incReloadBucketRetryCount() {
        reloadBucketRetryCount++
    }

    fun incRequestCount() {
        requestCount++
    }

    fun incRetryCount() {
        retryCount++
    }

    fun incViewCount() {
        viewCount++
    }

    /**
     * retryCountAtRequest snapshots the retries made before this request. onAdRequest runs for
     * every request. A retry only stamps retryTimeStamp. Other reasons increment the historical
     * count first, so setRequestIDs reads the counts after that increment.
     */
    fun updateDataBeforeRequest(requestReason : String) {
        requestCount++
        retryCountAtRequest = retryCount
        AdmonMediation.getInstance().getFeatureController()
            .historicalClient.onAdRequest(this.name)
        if(requestReason != "retry_request") {
            AdmonMediation.getInstance().getFeatureController()
                .historicalClient.incRequestCount(this.name, gamePlacement)
            setRequestIDs()
        }
        else {
            retryTimeStamp = AdUtils.instance.getCurrentTimestamp()
        }
    }


    companion object
}
