/*
 * Manages one interstitial and one rewarded ad object behind a single initialized flag, and passes
 * their ad events on to a shared DecisionMaker. initialize must run first. It checks the feature
 * flag and the phase, builds both ad objects around one AdEventForwarder, and sets initialized
 * only when at least one ad type says the user is eligible. Until then, the query, show and
 * lifecycle methods return false or do nothing, and forwarded events are dropped. Requests are
 * routed by matching the ad unit name against two placement constants.
 */
package ads.dalvavel

import ad.game.config.PlacementIdConfig
import admon.mediation.AdmonMediation
import admon.model.AdUnitData as AdUnitConfig
import ads.decision.DecisionMaker
import app.historical.HistoricalClient3
import app.net2.AdUtils
import app.net2.Logger2
import app.net2.TaskScheduler
import app.dalvavel.DalvaVelInterstitial
import app.dalvavel.DalvaVelRewarded
import `in`.mellavo.admon.util.tracking.TrackingManager

class DalvaVelManager {

    private lateinit var pbInterstitial: DalvaVelInterstitial
    private lateinit var pbRewarded: DalvaVelRewarded

    /**
     * initialized becomes true only after both lateinit ad objects have been read in the
     * eligibility check. So once it is true, every later access to them is guarded by it and
     * cannot hit an unset property.
     */
    private var initialized = false

    companion object {
        /**
         * These companion fields are shared by all instances, and each call to initialize
         * overwrites them. The forwarder reads decisionMaker from here.
         */
        private lateinit var decisionMaker: DecisionMaker
        private lateinit var dalvaVelTracking: DalvaVelTracker
        /**
         * Until some initialize call has created the tracker, calls here are silently dropped.
         * Apart from that, it does not depend on the initialized flag.
         */
        fun sendDalvaVelTracking(trackC: String, adType: Int, trackingData: Map<String, String>) {
            if (::dalvaVelTracking.isInitialized) {
                dalvaVelTracking.sendDalvaVelTracking(trackC, adType, trackingData)
            }
        }
    }

    fun getIsInitialized(): Boolean = initialized

    suspend fun initialize(decisionMaker: DecisionMaker, historicClient: HistoricalClient3) {
        try {
            if (!AdmonMediation.instance.admonConfig.featureDalvaVelEnabled()) {
                Logger2.d("DalvaVel:", " Feature not enabled in game, returning")
                return
            }
            Logger2.d("DalvaVel:", " starting initialization.")
            Companion.decisionMaker = decisionMaker
            // Tracking is set up before the phase and eligibility checks, so sendDalvaVelTracking
            // still forwards even when initialization stops early below.
            dalvaVelTracking = DalvaVelTracker(decisionMaker)

            // Any phase above 0 stops here before any ad object is built, so initialized stays
            // false and every later guarded call is a no-op.
            if (AdmonMediation.instance.applicationData.currentPhase > 0) {
                Logger2.d("DalvaVel:", " limited adTypes phase greater than 0, returning..")
                return
            }

            // One forwarder serves both ad types. Its handlers tell units apart only by looking up
            // the ad unit id in the DecisionMaker.
            val adEventForwarder = AdEventForwarder()
            // The two types are built in separate try blocks, so an exception from one does not
            // stop the other from being created.
            try {
                pbInterstitial =
                    DalvaVelInterstitial(adEventForwarder, historicClient = historicClient, decisionMaker=decisionMaker)
                pbInterstitial.initialize()
            } catch (ex: Exception) {
                Logger2.e("DalvaVel:", "", ex)
            }

            try {
                pbRewarded = DalvaVelRewarded(adEventForwarder, historicClient = historicClient, decisionMaker=decisionMaker)
                pbRewarded.initialize()
            } catch (ex: Exception) {
                Logger2.e("DalvaVel:", "", ex)
            }

            // Initialization continues if either type is eligible. If either constructor threw
            // above, its property is still unset, so this read throws and the outer catch leaves
            // initialized false.
            if (!pbInterstitial.isUserEligible && !pbRewarded.isUserEligible) {
                Logger2.d("DalvaVel:", " user not eligible for any adType, returning..")
                return
            }

            initialized = true
            Logger2.d("DalvaVel:", " marking initialization complete: $initialized")

            // Logs the init callback event, with the session number of the day as one of the
            // parameters.
            TrackingManager.instance.track("ad_tracking_pb", "", "code_init_callback", "", AdmonMediation.instance.applicationData.sessionNumOfTheDay.toString(), "", "")
            // Tells the DecisionMaker only after initialized is true, so events it triggers are
            // not dropped by the forwarder's guard.
            decisionMaker.dalvaVelInitComplete()
        } catch (ex: java.lang.Exception) {
            initialized = false
            Logger2.e("DalvaVel:", "Exception occurred", ex)
        }
    }

    /**
     * A name that matches neither placement constant gives false. So does any call before
     * initialization.
     */
    fun isAnyAdUnitAvailable(adUnitName: String): Boolean {
        if (!initialized) return false

        var isAvailable = false
        if (adUnitName == PlacementIdConfig.PB_INTERSTITIAL_AD_UNIT_NAME) {
            isAvailable = pbInterstitial.isAdAvailable()
        } else if (adUnitName == PlacementIdConfig.PB_REWARDED_AD_UNIT_NAME) {
            isAvailable = pbRewarded.isAdAvailable()
        }
        return isAvailable
    }

    /**
     * Returns the interstitial object's eligibility flag, and false before initialization.
     */
    fun isItEnabledForUser(): Boolean {
        if (!initialized) return false

        return pbInterstitial.isUserEligible
    }

    fun isRvEnabledForUser(): Boolean {
        if (!initialized) return false

        return pbRewarded.isUserEligible
    }

    // Marks that an ad of the given type (1 interstitial, 3 rewarded) was loaded by another source this session
    fun adLoadedOtherSourcesCallback(adType: Int) {
        if (!initialized) {
            return
        }
        // Any other adType value is ignored.
        when (adType) {
            1 -> pbInterstitial.sessionAdLoadOtherSources = true
            3 -> pbRewarded.sessionAdLoadOtherSources = true
            else -> {}
        }
    }

    /**
     * Only ad types whose user is eligible get pause and resume notifications; the other type is
     * left alone.
     */
    fun onAppPause() {
        if (!initialized) return

        if (pbInterstitial.isUserEligible) pbInterstitial.onAppPaused()
        if (pbRewarded.isUserEligible) pbRewarded.onAppPaused()
    }

    fun onAppResume() {
        if (!initialized) return

        if (pbInterstitial.isUserEligible) pbInterstitial.onAppResume()
        if (pbRewarded.isUserEligible) pbRewarded.onAppResume()
    }

    /**
     * Returns whatever showRequest reports. It returns false for an unknown name or before
     * initialization.
     */
    fun showAnyAdUnitAvailable(adUnitName: String): Boolean {
        if (!initialized) return false

        Logger2.d("DalvaVel:", "sending show request to $adUnitName")
        var isAvailable = false
        if (adUnitName == PlacementIdConfig.PB_INTERSTITIAL_AD_UNIT_NAME) {
            isAvailable = pbInterstitial.showRequest()
        } else if (adUnitName == PlacementIdConfig.PB_REWARDED_AD_UNIT_NAME) {
            isAvailable = pbRewarded.showRequest()
        }
        return isAvailable
    }

    fun checkReloadRequired() {
        // The initialized check runs inside the scheduled task, so what counts is the state when
        // the task runs, not when it was scheduled.
        TaskScheduler.launchDefault({
            if (!initialized) return@launchDefault
            pbInterstitial.checkReloadRequired()
            pbRewarded.checkReloadRequired()
        })
    }

    /**
     * Being an inner class, the forwarder reads the manager's current initialized flag. Events
     * raised before initialization completes, including any during the ad objects' own initialize
     * calls, are discarded.
     */
    inner class AdEventForwarder : AdEventListener {
        override fun onSdkInitialized(network: String) {
        }

        override fun onAdLoaded(
            adUnitId: String,
            value: Double,
            networkKey: String,
            networkPlacement: String,
            extraInfo: String?,
            extraInfo2: String?
        ) {
            if (!initialized) return

            // An ad unit id that the DecisionMaker cannot resolve ends the handler quietly. Each
            // handler except onUserRewarded passes 3 as the first argument to the DecisionMaker.
            val adUnit: AdUnitConfig =
                decisionMaker.getAdUnitForAdUnitId(adUnitId) ?: return
            decisionMaker.onAdLoaded(3, adUnit.name, value)
        }

        override fun onAdLoadFailed(adUnitId: String, networkKey: String, errorMessage: String) {
            if (!initialized) return

            val adUnit: AdUnitConfig =
                decisionMaker.getAdUnitForAdUnitId(adUnitId) ?: return
            decisionMaker.onAdLoadFailed(3, adUnit.name, errorMessage)
        }

        override fun onAdDisplayed(
            adUnitId: String,
            revenue: Double,
            network: String,
            networkPlacement: String,
            adFormat: Int,
            displayValue: Double
        ) {
            if (!initialized) return

            val adUnit: AdUnitConfig =
                decisionMaker.getAdUnitForAdUnitId(adUnitId) ?: return
            decisionMaker.onAdDisplayed(3, adUnit.name, displayValue)
            // Revenue is reported twice: as a Double and as AdUtils' non-scientific string form,
            // for example 0.00012 rather than 1.2E-4.
            decisionMaker.onRevenuePaid(3, adUnit.name, revenue, true, AdUtils.toNonScientificString(revenue), "", "", network)
        }

        override fun onAdDisplayFailed(
            adUnitId: String,
            networkPlacement: String,
            adFormat: Int,
            errorMessage: String
        ) {
            if (!initialized) return

            val adUnit: AdUnitConfig =
                decisionMaker.getAdUnitForAdUnitId(adUnitId) ?: return
            decisionMaker.onAdDisplayFailed(3, adUnit.name, errorMessage)
            // After a display failure, and likewise after a hide, the unit's game placement is
            // reset once the DecisionMaker has been notified.
            adUnit.resetGamePlacement()
        }

        override fun onAdClicked(adUnitId: String, networkPlacement: String, adFormat: Int) {
            if (!initialized) return

            val adUnit: AdUnitConfig =
                decisionMaker.getAdUnitForAdUnitId(adUnitId) ?: return
            decisionMaker.onAdClicked(3, adUnit.name)
        }

        override fun onAdHidden(adUnitId: String, networkPlacement: String, adFormat: Int) {
            if (!initialized) return

            val adUnit: AdUnitConfig =
                decisionMaker.getAdUnitForAdUnitId(adUnitId) ?: return
            decisionMaker.onAdHidden(3, adUnit.name)
            adUnit.resetGamePlacement()
        }

        override fun onUserRewarded(adUnitId: String, networkPlacement: String, type: Int) {
            if (!initialized) return

            val adUnit: AdUnitConfig =
                decisionMaker.getAdUnitForAdUnitId(adUnitId) ?: return
            decisionMaker.onUserRewarded(adUnit.name)
        }
    }
}
