package bidmachine

import admon.mediation.ActivityHolder
import admon.mediation.AdmonMediation
import app.velmetro.VelmeTro
import app.net2.Logger2
import io.bidmachine.BidMachine
import io.bidmachine.CustomParams
import io.bidmachine.InitializationCallback
import io.bidmachine.PriceFloorParams
import io.bidmachine.interstitial.InterstitialAd
import io.bidmachine.interstitial.InterstitialRequest
import io.bidmachine.rewarded.RewardedAd
import io.bidmachine.rewarded.RewardedRequest

// Ad type codes used below: 1 = interstitial, 3 = rewarded.
class BidMachineNetwork: AdNetwork {
    /**
     * A non-null ad here is what isAdActive reports as active, whether or not it has finished
     * loading.
     */
    var interstitialAd: InterstitialAd? = null
    private var interstitialRequest: InterstitialRequest? = null
    private var interstitialListener: BidMachineInterstitialListener?= null
    var rewardedAd: RewardedAd? = null
    private var rewardedRequest: RewardedRequest? = null
    private var rewardedListener: BidMachineRewardedListener? = null
    /**
     * These stay 0.0 until set elsewhere. Under automation, isAdLoaded treats 0.0 as not loaded.
     */
    var itLoadedRevenue = 0.0
    var rvLoadedRevenue = 0.0
    /**
     * -1 means no request is in flight. Interstitial and rewarded share this id, so the latest
     * load of either type overwrites it.
     */
    var instanceRequestId = -1

    override fun getRequestId(): Int {
        return instanceRequestId
    }

    override fun isAdActive(adType: Int): Boolean {
        return when(adType) {
            1 -> interstitialAd != null
            3 -> rewardedAd != null
            else -> false
        }
    }

    override fun getRevenue(adType: Int): Double {
        return when(adType) {
            1 -> itLoadedRevenue
            3 -> rvLoadedRevenue
            else -> 0.0
        }
    }

    /**
     * Under automation, readiness comes from the recorded revenue instead of the SDK state. An
     * unknown ad type or any exception yields false.
     */
    override fun isAdLoaded(adType: Int): Boolean {
        try {
            if(AdmonMediation.getInstance().isAutomationRunning()) {
                when(adType) {
                    1 -> return interstitialAd != null && itLoadedRevenue != 0.0
                    3 -> return rewardedAd != null && rvLoadedRevenue != 0.0
                }
            } else {
                when(adType) {
                    // The ad must be showable and have an auction result. A created but unfilled
                    // ad counts as not loaded.
                    1 -> return interstitialAd != null && interstitialAd!!.canShow() && interstitialAd!!.auctionResult != null
                    3 -> return rewardedAd != null && rewardedAd!!.canShow() && rewardedAd!!.auctionResult != null
                }
            }
        }
        catch (exception: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", exception)
        }
        return false
    }

    fun createInterstitialListener(placementId: String, callbacks: NetworkCallbacks): BidMachineInterstitialListener {
        val listener = BidMachineInterstitialListener(this, placementId)
        interstitialListener = listener
        interstitialListener!!.callbacks = callbacks
        return listener
    }

    fun createRewardedListener(placementId: String, callbacks: NetworkCallbacks): BidMachineRewardedListener {
        val listener = BidMachineRewardedListener(this, placementId)
        rewardedListener = listener
        rewardedListener!!.callbacks = callbacks
        return listener
    }
    
    /**
     * Runs before init and before every load, so a consent change applies from the next request
     * on.
     */
    fun applyConsent() {
        val consent = AdmonMediation.getInstance().admonConfig.hasConsent()

        BidMachine.setConsentConfig(consent, null)
        // In the US Privacy string the third character is the opt-out flag. Without consent it is
        // "1YY-" (opted out), with consent "1YN-".
        BidMachine.setUSPrivacyString(if(!consent) "1YY-" else "1YN-")
    }

    /**
     * Returns true once init has started, not finished. onSdkInitialized fires later from the SDK
     * callback, or at once if already initialized. With no activity it returns false and no
     * callback fires.
     */
    override fun initialize(callbacks: NetworkCallbacks): Boolean {
        try {
            if(isInitialized())
            {
                callbacks.onSdkInitialized("bd")
                return true
            }

            val activity = ActivityHolder.getInstance().activity ?: return false
            applyConsent()
            Logger2.d("DalvaVel:", "Bidmachine: initializing now.")
            BidMachine.initialize(activity, "YOUR_BIDMACHINE_SOURCE_ID", object : InitializationCallback {
                override fun onInitialized() {
                    Logger2.d("DalvaVel:", "Bidmachine: Initializing success")
                    callbacks.onSdkInitialized("bd")
                }
            })

        } catch(exception: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", exception)
            return false
        }
        return true
    }

    override fun loadBannerAd(placementId: String): Boolean {
        return false
    }

    override fun loadInterstitialAd(placementId: String, floorValue: Double, requestId: Int,  callbacks: NetworkCallbacks): Boolean {
        try {
            if (!isInitialized()) {
                Logger2.d("DalvaVel:", "Bidmachine: interstitial: load: SDK not initialized, returning.")
                return false
            }
        
            val activity = ActivityHolder.getInstance().activity ?: return false
            applyConsent()
            Logger2.d("DalvaVel:", "Bidmachine: Interstitial: load: sending load call.")
            // Floor is passed as CPM
            val priceFloorParams = PriceFloorParams().addPriceFloor(floorValue.times(1000) + 0.01)
            val customParams = CustomParams().addParam("mediation_mode", "pdb_psg")

            // Set before the listener is created so its callbacks report this request's id.
            instanceRequestId = requestId
            val builder = InterstitialRequest.Builder()
            builder.setPriceFloorParams(priceFloorParams)
            builder.setCustomParams(customParams)
            // A fresh listener is made for each load and stored so destroy can detach its
            // callbacks.
            val listener = createInterstitialListener(placementId, callbacks)
            interstitialAd = InterstitialAd(activity).setListener(listener)
            interstitialRequest = builder.build()
            // Under automation the load goes through VelmeTro instead of the SDK. The built
            // request is still kept for the win and loss notifications.
            if(AdmonMediation.getInstance().isAutomationRunning()) {
                VelmeTro.sendBidMachineItLoadRequest(interstitialAd!!, listener)
            }
            else {
                interstitialAd!!.load(interstitialRequest)
            }
            // True only means the request was sent. The outcome arrives through the listener.
            return true
        }
        catch (exception: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", exception)
            return false
        }
    }

    override fun loadRewardedAd(placementId: String, floorValue: Double, requestId: Int,  callbacks: NetworkCallbacks): Boolean {
        try {
            if (!isInitialized()) {
                Logger2.d("DalvaVel:", "Bidmachine: rewarded: load: SDK not initialized, returning")
                return false
            }
            
            val activity = ActivityHolder.getInstance().activity ?: return false
            applyConsent()
            Logger2.d("DalvaVel:", "Bidmachine: rewarded: load: sending load call.")

            // Set before the listener is created so its callbacks report this request's id.
            instanceRequestId = requestId
            // Floor is passed as CPM
            val priceFloorParams = PriceFloorParams().addPriceFloor(floorValue.times(1000) + 0.01)
            val customParams = CustomParams().addParam("mediation_mode", "pdb_psg")
            val builder = RewardedRequest.Builder()
            builder.setPriceFloorParams(priceFloorParams)
            builder.setCustomParams(customParams)
            val listener = createRewardedListener(placementId, callbacks)
            rewardedAd = RewardedAd(activity).setListener(listener)
            rewardedRequest = builder.build()
            if(AdmonMediation.getInstance().isAutomationRunning()) {
                VelmeTro.sendBidMachineRvLoadRequest(rewardedAd!!, listener)
            }
            else {
                rewardedAd!!.load(rewardedRequest)
            }
        }
        catch(exception: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", exception)
            return false
        }
        return true
    }

    override fun showBannerAd(placementId: String): Boolean {
        return false
    }


    override fun showInterstitialAd(placementId: String): Boolean {
        try {
            if (!isInitialized()) {
                Logger2.d("DalvaVel:", "Bidmachine: interstitial: show: SDK not initialized, returning")
                return false
            }
            
            if (interstitialAd == null) {
                Logger2.d("DalvaVel:", "Bidmachine: interstitial: show: interstitialAdInstance is null, returning")
                return false
            }
            Logger2.d("DalvaVel:", "Bidmachine: interstitial: show: sending show call.")
            // The win is reported as soon as an ad instance exists, before the readiness checks
            // below.
            interstitialRequest?.notifyMediationWin()
            if(AdmonMediation.getInstance().isAutomationRunning()) {
                return VelmeTro.showBidMachineItAd(interstitialAd!!)
            }
            else {
                // If the ad is not showable, has no auction result or has expired, nothing is
                // shown and the method returns false.
                if (interstitialAd!!.canShow() && interstitialAd!!.auctionResult != null && !interstitialAd!!.isExpired) {
                    interstitialAd!!.show()
                    return true
                }
            }
        }
        catch (exception: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", exception)
            return false
        }
        return false
    }

    override fun showRewardedAd(placementId: String): Boolean {
        try {
            if (!isInitialized()) {
                Logger2.d("DalvaVel:", "Bidmachine: rewarded: show: SDK not initialized, returning")
                return false
            }
            if (rewardedAd == null) {
                Logger2.d("DalvaVel:", "Bidmachine: rewarded: show: rewardedAd is null, returning")
                return false
            }
            Logger2.d("DalvaVel:", "Bidmachine: rewarded: show: sending show call.")
            rewardedRequest?.notifyMediationWin()
            if(AdmonMediation.getInstance().isAutomationRunning()) {
                return VelmeTro.showBidMachineRvAd(rewardedAd!!)
            }
            else {
                // Same readiness rule as for interstitials. Any failed check returns false without
                // showing.
                if (rewardedAd!!.canShow() && rewardedAd!!.auctionResult != null && !rewardedAd!!.isExpired) {
                    rewardedAd!!.show()
                    return true
                }
            }
        }
        catch (exception: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", exception)
            return false
        }
        return false
    }

    /**
     * Reports the winning network and its revenue. After destroy, or if no load happened, the
     * request is null and this does nothing.
     */
    override fun sendLossNotif(adType: Int, winnerNetwork: String, revenue: Double) {
        try {
            Logger2.d("DalvaVel:", "Bidmachine: sending loss notification for adType: $adType winnerNetwork: $winnerNetwork")
            when (adType) {
                1 -> {
                    interstitialRequest?.notifyMediationLoss(winnerNetwork, revenue)
                }
                3 -> {
                    rewardedRequest?.notifyMediationLoss(winnerNetwork, revenue)
                }
            }
        }
        catch (exception: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", exception)
        }
    }

    /**
     * Callbacks are detached before the references are dropped, so late SDK events from the
     * destroyed ad reach no caller.
     */
    override fun destroy(adType: Int) {
        try {
            when (adType) {
                1 -> {
                    Logger2.d("DalvaVel:", "Bidmachine: interstitial: Destroying Ad.")
                    interstitialAd?.destroy()
                    if(interstitialListener != null)
                        interstitialListener!!.callbacks = null
                    interstitialAd = null
                    interstitialRequest = null
                    interstitialListener = null
                }
                3 -> {
                    Logger2.d("DalvaVel:", "Bidmachine: rewarded: Destroying Ad.")
                    rewardedAd?.destroy()
                    if(rewardedListener != null)
                        rewardedListener!!.callbacks = null
                    rewardedAd = null
                    rewardedRequest = null
                    rewardedListener = null
                }
                else -> {
                    // Do nothing
                }
            }
            // Reset for every ad type, including unknown ones. This also clears the id of a load
            // of the other type.
            instanceRequestId = -1
        }
        catch (exception: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", exception)
        }
    }

    companion object {
        /**
         * Reflects the SDK's global state, so every instance sees the same answer.
         */
        fun isInitialized(): Boolean {
            return BidMachine.isInitialized()
        }
    }
}
