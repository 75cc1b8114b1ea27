/*
 * Keeps one shared banner waterfall adapter that starts loads on several ad network adapters,
 * tracks them in the base class's request collections, and hands the best loaded banner to a
 * caller's listener. loadAdForPlacement picks an adapter by network name and records it in
 * activeRequests only when its load call reports that it started. Load outcomes come back through
 * onAdViewAdLoaded and onAdViewAdLoadFailed, which pass them to the base class.
 * processMaxLoadRequest takes the highest-CPM loaded request, checks it against the minimum CPM
 * for the placement id, destroys the previous current request and promotes the winner. Display and
 * click events go to the listener set by setViewListener first, then to the base class.
 */
package app.rewarded

import adapter.inmobi.AdMobMediationAdapter
import adapter.inmobi.AdNetworkAdapter
import adapter.inmobi.BidMachineAdapter
import adapter.inmobi.ChartboostAdapter
import adapter.inmobi.ExternalFlowHandler
import adapter.inmobi.FyberAdapter
import adapter.inmobi.InMobiAdapter
import adapter.inmobi.IronSourceAdapter
import adapter.inmobi.UnityAdapter
import adapter.inmobi.VerveAdapter
import adapter.inmobi.VungleAdapter
import admon.mediation.AdmonMediation
import app.adapter.config.ExternalFlowConfig
import app.adapter.config.PlacementInfo
import app.net2.AdUtils
import app.net2.Logger2
import app.net2.availableMemory
import listeners.BannerEventListener
import mediation.customadapter.CustomAdapter

/**
 * The constructor is private, so instances come only from getInstance; the value 2 passed to the
 * superclass is also the value given to setNetworkShown when a banner is served.
 */
class ExternalBannerAdapter private constructor(config : ExternalFlowConfig) : ExternalWaterfallAdapter(
    2
) {

    init {
        // The banner section of the config becomes the current waterfall config at construction,
        // before any load request can run.
        setCurrentWFConfig(config.getBannerConfig())
    }

    /**
     * Returns false when either half of the pair is null or when any step throws, and true once
     * the adapter is destroyed and the pair is removed from every tracking collection. Only loaded
     * requests send "ad_flushed" tracking, with free memory before and after the destroy joined by
     * "@". For example, 512000 before and 530000 after gives "512000@530000".
     */
    override fun destroyRequest(
        requestInfo: Pair<PlacementInfo?, AdNetworkAdapter?>,
        isLoadedRequest: Boolean,
        destroyReason: String
    ): Boolean {

        try {
            if(requestInfo.first == null || requestInfo.second == null)
                return false

            Logger2.d(
                "customAdapter: ",
                "mediation log: max: customAdapter: external: banner: Destroying request: ${requestInfo.first!!.placementId}"
            )

            // Free memory is read before destroyBanner so the later reading shows the change
            // across the destroy; -1 marks requests that never loaded, and those send no tracking.
            val initialAvailable = if(isLoadedRequest){
                availableMemory
            }else{
                -1L
            }


            (requestInfo.second!!.destroyBanner())

            // The pair is removed from both lists because the caller may not know which one holds
            // it.
            activeRequests.remove(requestInfo)
            loadedRequests.remove(requestInfo)

            // The request's job is cancelled and its acknowledgement dropped, so no later step
            // treats this pair as pending or as already handed over.
            cancelRequestJob(requestInfo)
            adUnitsLoadAcknowledged.remove(requestInfo)

            if(isLoadedRequest){
                val finalAvailable = availableMemory

                CustomAdapter.getInstance().sendPSCustomAdapterTracking(
                    "ps_custom_adapter_external",
                    getTrackingAdType(),
                    "ad_flushed",
                    requestInfo.first!!.networkName,
                    requestInfo.first!!.cpm.toString(),
                    "$initialAvailable@$finalAvailable",
                    destroyReason
                )
            }

            return true

        }catch (exception : Exception){

            Logger2.d(
                "customAdapter: ",
                "mediation log: max: customAdapter: external: Exception while destroying request: ${exception.message}"
            )

            // Exceptions are logged and swallowed, and the method then falls through to return
            // false.
            AdmonMediation.getInstance().admonConfig.logException(
                Exception(
                    "mediation log: max: customAdapter: external: banner: destroyRequest: error: $exception"
                )
            )
        }

        return false
    }

    /**
     * The listener of the caller that received the current banner; while it is null, events reach
     * only the base-class handlers.
     */
    private var eventListener : BannerEventListener ?= null


    /**
     * Network names are matched exactly. Each branch builds a fresh adapter tied to currentWFRid,
     * and an unknown name only logs, so nothing is tracked for it.
     */
    override fun loadAdForPlacement(placementInfo: PlacementInfo) {
        try {
            var request : AdNetworkAdapter ? = null

            when(placementInfo.networkName){

                "inmobi" -> {

                    Logger2.d(
                        "customAdapter: ",
                        "mediation log: max: customAdapter: external: load request to inmobi"
                    )

                    val inMobiAdapter = InMobiAdapter(currentWFRid)
                    if(inMobiAdapter.loadAdViewAd(placementInfo)){
                        request = inMobiAdapter
                    }
                }

                "ironsource" -> {
                    Logger2.d(
                        "customAdapter: ",
                        "mediation log: max: customAdapter: external: load request to IronSource"
                    )

                    val ironSourceAdapter = IronSourceAdapter(currentWFRid)
                    if(ironSourceAdapter.loadAdViewAd(placementInfo)){
                        request = ironSourceAdapter
                    }
                }

                "vungle" -> {
                    Logger2.d(
                        "customAdapter: ",
                        "mediation log: max: customAdapter: external: load request to vungle"
                    )

                    val vungleAdapter = VungleAdapter(currentWFRid)
                    if(vungleAdapter.loadAdViewAd(placementInfo)){
                        request = vungleAdapter
                    }

                }

                "gam" -> {
                    Logger2.d(
                        "customAdapter: ",
                        "mediation log: max: customAdapter: external: load request to GAM"
                    )

                    val gamAdapter = AdMobMediationAdapter(currentWFRid)
                    if(gamAdapter.loadAdViewAd(placementInfo)){
                        request = gamAdapter
                    }

                }

                "fyber" -> {
                    Logger2.d(
                        "customAdapter: ",
                        "mediation log: max: customAdapter: external: load request to Fyber"
                    )

                    val fyberAdapter = FyberAdapter(currentWFRid)
                    if(fyberAdapter.loadAdViewAd(placementInfo)){
                        request = fyberAdapter
                    }

                }

                "unity" -> {
                    Logger2.d(
                        "customAdapter: ",
                        "mediation log: max: customAdapter: external: load request to unity"
                    )

                    val unityAdapter = UnityAdapter(currentWFRid)
                    if(unityAdapter.loadAdViewAd(placementInfo)){
                        request = unityAdapter
                    }

                }

                "verve" -> {
                    Logger2.d(
                        "customAdapter: ",
                        "mediation log: max: customAdapter: external: load request to Verve"
                    )

                    val verveAdapter = VerveAdapter(currentWFRid)
                    if(verveAdapter.loadAdViewAd(placementInfo)){
                        request = verveAdapter
                    }

                }

                "bidmachine" -> {
                    Logger2.d(
                        "customAdapter: ",
                        "mediation log: max: customAdapter: external: load request to BidMachine"
                    )

                    val bidmachineAdapter = BidMachineAdapter(currentWFRid)
                    if(bidmachineAdapter.loadAdViewAd(placementInfo)){
                        request = bidmachineAdapter
                    }

                }

                "chartboost" -> {
                    Logger2.d(
                        "customAdapter: ",
                        "mediation log: max: customAdapter: external: load request to Chartboost"
                    )

                    val chartboostAdapter = ChartboostAdapter(currentWFRid)
                    if(chartboostAdapter.loadAdViewAd(placementInfo)){
                        request = chartboostAdapter
                    }

                }

                else -> {
                    Logger2.d(
                        "customAdapter: ",
                        "mediation log: max: customAdapter: external: default request ${placementInfo.networkName}"
                    )
                }

            }

            // An adapter whose loadAdViewAd returned false is dropped here and never enters
            // activeRequests.
            if(request != null)
                activeRequests.add(Pair(placementInfo,request))

        }catch (exception : Exception){
            AdmonMediation.getInstance().admonConfig.logException(
                Exception(
                    "mediation log: max: customAdapter: external: banner: loadAdForPlacement: error: $exception"
                )
            )
        }
    }

    /**
     * The caller's listener is notified before the base-class click handling.
     */
    fun onAdViewAdClicked(){
        try {
            eventListener?.onAdViewAdClicked()
            onAdClicked()
        }catch (exception : Exception){
            AdmonMediation.getInstance().admonConfig.logException(
                Exception(
                    "mediation log: max: customAdapter: external: banner: onAdViewAdClicked: error: $exception"
                )
            )
        }
    }

    /**
     * The listener is cleared after it gets the failure, so later events from this banner are not
     * delivered to it.
     */
    fun onAdViewAdDisplayFailed(errorCode : Int){
        try {
            eventListener?.onAdViewAdDisplayFailed(errorCode)
            setViewListener(null)
            onAdDisplayFailed(errorCode.toString())
        }catch (exception : Exception){
            AdmonMediation.getInstance().admonConfig.logException(
                Exception(
                    "mediation log: max: customAdapter: external: banner: onAdViewAdDisplayFailed: error: $exception"
                )
            )
        }
    }

    fun onAdViewAdDisplayed(){
        try {
            eventListener?.onAdViewAdDisplayed()
            onAdDisplayed()
        }catch (exception : Exception){
            AdmonMediation.getInstance().admonConfig.logException(
                Exception(
                    "mediation log: max: customAdapter: external: banner: onAdViewAdDisplayed: error: $exception"
                )
            )
        }
    }

    /**
     * Load time is measured from requestStartTime, and the error text is recorded as the outcome
     * before the base class handles the failure.
     */
    fun onAdViewAdLoadFailed(placementId: String,adNetworkId : Int,requestStartTime : Long,error: String) {
        recordRequestTracking(placementId, adNetworkId, AdUtils.getTimeDifference(requestStartTime),error)
        onAdLoadFailed(placementId)
    }

    /**
     * Uses the same tracking path as a failure, with "load_success" as the outcome label.
     */
    fun onAdViewAdLoaded(placementId: String,adNetworkId : Int,requestStartTime : Long) {
        recordRequestTracking(placementId, adNetworkId, AdUtils.getTimeDifference(requestStartTime),"load_success")
        onAdLoaded(placementId)
    }

    /**
     * Returns true only when a banner view was handed to bannerEventListener; every false path
     * first reports a failure code to that listener. For example, with a minimum CPM of 1.5, a
     * best loaded request at 2.0 is served, while one at 1.2 gets code 204.
     */
    fun processMaxLoadRequest(bannerEventListener: BannerEventListener,psPlacementId: String, adUnitId : String) : Boolean{
        try {
            Logger2.d(
                "customAdapter: ",
                "mediation log: CustomAdapter: External: received load request from max for ps placement id: $psPlacementId"
            )

            val minCpmSCP = ExternalFlowHandler.getInstance().getCpmForPsPlacementId(psPlacementId)
            val maxCpmUnitData = getMaxCpmLoadedRequest()

            if(maxCpmUnitData != null && maxCpmUnitData.first != null){

                val adapterPlacementInfo = maxCpmUnitData.first!!

                // The comparison is >=, so a request whose CPM equals the minimum is still served.
                if(maxCpmUnitData.first!!.cpm >= minCpmSCP){
                    Logger2.d(
                        "customAdapter: ",
                        "mediation log: CustomAdapter: external: returning ad load success: ${adapterPlacementInfo.cpm} ${minCpmSCP} ${adapterPlacementInfo.placementId} ${adapterPlacementInfo.networkName}"
                    )

                    // A loaded request with no banner view is reported as a load failure and left
                    // as it is.
                    val bannerView = maxCpmUnitData.second!!.bannerView

                    if(bannerView == null){
                        bannerEventListener.onAdViewAdLoadFailed(-5603)
                        return false
                    }


                    // The banner being replaced is destroyed as not loaded, so it sends no
                    // "ad_flushed" tracking and carries an empty reason.
                    val existingRequest = currentRequest

                    if(existingRequest != null){
                        destroyRequest(existingRequest,false,"")
                    }


                    ExternalFlowHandler.getInstance().setNetworkShown(
                        2,adapterPlacementInfo.networkName
                    )

                    // The listener is attached before onAdViewAdLoaded, so display and click
                    // events raised during that callback already reach it.
                    setViewListener(bannerEventListener)

                    val extras = maxCpmUnitData.second!!.extraInfo
                    // Empty extras are passed as null, the same as missing ones.
                    if(!extras.isNullOrEmpty())
                        bannerEventListener.onAdViewAdLoaded(bannerView,extras)
                    else
                        bannerEventListener.onAdViewAdLoaded(bannerView,null)

                    // Promotion steps: the winner is acknowledged and made current, then removed
                    // from loadedRequests so getMaxCpmLoadedRequest cannot return it again.
                    cancelRequestJob(maxCpmUnitData)
                    adUnitsLoadAcknowledged.add(maxCpmUnitData)
                    setCurrentRequest(maxCpmUnitData)
                    loadedRequests.remove(maxCpmUnitData)

                    // Tracking extra format is
                    // adUnitId@psPlacementId@encodedRequestId@networkPlacementId.
                    setTrackingExtra("$adUnitId@$psPlacementId@${getEncodedRequestIdForAdUnit(adUnitId)}@${adapterPlacementInfo.placementId}")

                    setViewExtra("$minCpmSCP@${adapterPlacementInfo.cpm}")

                    CustomAdapter.getInstance().sendPSCustomAdapterTracking(
                        "ps_custom_adapter_external",
                        getTrackingAdType(),
                        "view_request",
                        adapterPlacementInfo.networkName,
                        "",
                        "",
                        trackingExtra
                    )

                    sendLoadMaxSuccessTracking(adUnitId,psPlacementId,maxCpmUnitData)

                    return true

                }else{
                    Logger2.d(
                        "customAdapter: ",
                        "mediation log: CustomAdapter: External: returning ad load fail: ${adapterPlacementInfo.cpm} ${minCpmSCP}"
                    )
                    // Both this branch and the empty case below report the same code, 204.
                    bannerEventListener.onAdViewAdLoadFailed(204)
                }
            }else{
                bannerEventListener.onAdViewAdLoadFailed(204)
            }

        }catch (exception : Exception){

            AdmonMediation.getInstance().admonConfig.logException(
                Exception(
                    "mediation log: max: customAdapter: external: banner: processMaxLoadRequest: error: $exception"
                )
            )

            // Any exception reports -5209 to the listener, and the method returns false.
            bannerEventListener.onAdViewAdLoadFailed(-5209)

        }

        return false
    }

    /**
     * Does nothing when there is no current request or it has no adapter.
     */
    fun sendBannerShowCall(){
        currentRequest?.second?.sendBannerShowCall()
    }

    /**
     * Lazily creates the single instance using double-checked locking on the companion object.
     */
    companion object DoublyLockedInstance {

        @Volatile
        private var sharedInstance: ExternalBannerAdapter? = null

        /**
         * The getter is exposed to Java as instance() and may return null, exactly like
         * getInstance.
         */
        @get:JvmName("instance") val instance: ExternalBannerAdapter? get() = getInstance()

        fun getInstance() : ExternalBannerAdapter? {
            try {
                // The config is checked on every call, so null comes back while it is missing even
                // if an instance already exists. The first successful call fixes the config the
                // instance keeps.
                val config = CustomAdapter.getInstance().customAdapterExternalFlowWCConfig

                if(config == null){
                    Logger2.d(
                        "customAdapter: ",
                        "mediation log: max: customAdapter: external: Get Instance called on null"
                    )

                    return null
                }

                // The field is volatile and rechecked inside the lock, so concurrent first calls
                // build only one instance.
                if (sharedInstance == null) {
                    synchronized(this) {
                        if (sharedInstance == null) {
                            sharedInstance = ExternalBannerAdapter(config)
                        }
                    }
                }

                return sharedInstance
            } catch (exception: Exception) {
                AdmonMediation.getInstance().admonConfig.logException(
                    Exception(
                        "mediation log: max: customAdapter: external: banner: getInstance: error: $exception"
                    )
                )
            }
            return null
        }

    }

    /**
     * Passing null detaches the caller, and later events then reach only the base class.
     */
    fun setViewListener(listener: BannerEventListener?) {
        eventListener = listener
    }

}
