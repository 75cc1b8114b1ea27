/*
 * Bridges a MAX mediation SDK wrapper and a DecisionMaker. initialize() sets user id and consent,
 * then starts the SDK. Load and show requests are routed by mediationAdType to interstitial,
 * rewarded or banner controllers, each created lazily on first use. SDK ad events are forwarded to
 * the decision maker, with the constant 1 as the first argument where the call takes one. Until
 * the wrapper reports initializationStatus true, requestAdUnit, showAd and hideBanner return false
 * and the debugger call does nothing.
 */
package mediation.max2

import ads.data.AdData2
import ads.decision.DecisionMaker
import ads.belvavo.BannerController
import admon.mediation.AdmonMediation
import admon.model.AdUnitData
import app.velmetro.AutomationData
import app.net2.Logger2
import mediation.InterstitialController
import mediation.rewarded.RewardedController

class MaxMediator(private val decisionMaker: DecisionMaker) {

    val maxFunctionality: MaxMediationManager by lazy {
        MaxMediationManager()
    }

    val maxBannerController: BannerController by lazy {
        BannerController(this, decisionMaker)
    }

    val maxInterstitialController: InterstitialController by lazy {
        InterstitialController(this)
    }

    val maxRewardedController: RewardedController by lazy {
        RewardedController(this)
    }

    /**
     * Stays empty until a non-null id is set; initialize() passes whatever value it holds to the
     * SDK.
     */
    private var userId: String = ""

    /**
     * A null id is ignored, so the previously stored id (initially empty) is kept.
     */
    fun setUserId(userId: String?) {
        if (userId != null)
            this.userId = userId
    }

    fun getSdkInitStatus(): Boolean {
        return maxFunctionality.initializationStatus
    }

    fun hideBanner(adUnitName: String): Boolean {

        if (!maxFunctionality.initializationStatus) {
            return false
        }

        return maxBannerController.hideBannerAd(adUnitName)
    }

    /**
     * Consent is applied before the SDK starts. The result is whatever initializeMaxSdk returns,
     * or false if any step throws.
     */
    fun initialize(): Boolean {
        return try {
            // User id and consent come from the DecisionMaker singleton, while the init callback
            // gets the constructor's decisionMaker.
            val myDecisionMaker = DecisionMaker.instance
            setUserId(myDecisionMaker.userId)
                setUserConsentStatus(myDecisionMaker.consentStatus)
            val maxSdkInitCallBack = MaxInitCallback(decisionMaker)
            maxFunctionality.initializeMaxSdk(maxSdkInitCallBack, userId)
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", e)
            false
        }
    }

    fun onAdClicked(adUnitName: String) {
        Logger2.d("BelvaVo:", "maxAds: onAdClicked: $adUnitName")
        decisionMaker.onAdClicked(1, adUnitName)
    }

    fun onAdClosed(adUnitName: String) {
        Logger2.d("BelvaVo:", "maxAds: onAdClosed: $adUnitName")
        decisionMaker.onAdHidden(1, adUnitName)
    }

    fun onAdDisplayFailed(adUnitName: String, errorString: String) {
        Logger2.d("BelvaVo:", "maxAds: onAdDisplayFailed: $adUnitName")
        decisionMaker.onAdDisplayFailed(1, adUnitName, errorString)
    }

    fun onAdFailedToLoad(adUnitName: String, errorString: String) {
        Logger2.d("BelvaVo:", "maxAds: onAdLoadFailed: $adUnitName")
        decisionMaker.onAdLoadFailed(1, adUnitName, errorString)
    }

    /**
     * Network details are recorded through updateAdInfo before the display event and its revenue
     * are reported. The creative id fills two argument slots.
     */
    fun onAdImpression(adUnitName: String, adData: AdData2, revenue: Double) {
        Logger2.d("BelvaVo:", "maxAds: onAdImpression: $adUnitName, revenue: $revenue")
        decisionMaker.updateAdInfo(
            adUnitName,
            adData.networkName,
            adData.networkPlacement,
            adData.creativeId,
            adData.creativeId,
            null
        )
        decisionMaker.onAdDisplayed(1, adUnitName, revenue)
    }

    /**
     * Revenue reported to the decision maker is the SDK value unless automation supplies a CPM for
     * this unit.
     */
    fun onAdLoaded(adUnitName: String, adInfo: AdData2, adRevenue: Double) {

        var adRevenueClone = adRevenue

        // While automation runs, a configured CPM overrides the reported revenue
        if (AdmonMediation.instance.isAutomationRunning) {
            // If the unit name is unknown, debugCpm is null and the SDK revenue is kept.
            val adUnitData = decisionMaker.getAdUnitForAdUnitName(adUnitName)
            val debugCpm = adUnitData?.let { AutomationData.instance.getAdUnitCpm(it) }
            if (!debugCpm.isNullOrEmpty()) {
                adRevenueClone = debugCpm.toDouble()
            }
        }

        Logger2.d("BelvaVo:", "maxAds: onAdLoaded: $adUnitName, revenue:$adRevenueClone")
        decisionMaker.updateAdInfo(
            adUnitName,
            adInfo.networkName,
            adInfo.networkPlacement,
            adInfo.creativeId,
            adInfo.creativeId,
            null
        )
        decisionMaker.onAdLoaded(1, adUnitName, adRevenueClone)
    }

    fun onAdOpened(adUnitName: String) {}

    fun onRevenuePaid(
        adUnitName: String,
        revenue: Double,
        isRevenueNonEncrypted: Boolean,
        revenueData: String,
        adLabel: String,
        networkName: String,
    ) {
        Logger2.d(
            "BelvaVo:",
            "maxAds: onRevenuePaid: $adUnitName, revenue:$revenue isRevenueNonEncrypted: $isRevenueNonEncrypted"
        )
        // The sixth argument is always an empty string. The other values come straight from the
        // SDK callback.
        decisionMaker.onRevenuePaid(
            1,
            adUnitName,
            revenue,
            isRevenueNonEncrypted,
            revenueData,
            "",
            adLabel,
            networkName
        )
    }

    fun onUserEarnedReward(adUnitName: String) {
        Logger2.d("BelvaVo:", "maxAds: onUserEarnedReward: $adUnitName")
        decisionMaker.onUserRewarded(adUnitName)
    }

    /**
     * Returns the chosen controller's load result. Any type other than 1, 2 or 3 returns false
     * without loading.
     */
    fun requestAdUnit(adUnit: AdUnitData): Boolean {

        if (!maxFunctionality.initializationStatus) {
            return false
        }

        // 1 = interstitial, 2 = banner, 3 = rewarded
        return when (adUnit.mediationAdType) {
            1 -> {
                maxInterstitialController.loadInterstitialAd(adUnit)
            }
            3 -> {
                maxRewardedController.loadRewardedAd(adUnit)
            }
            2 -> {
                maxBannerController.loadBannerAd(adUnit)
            }
            else -> false
        }
    }

    fun setUserConsentStatus(statusConsent: Boolean) {
        maxFunctionality.setConsentStatus(statusConsent)
    }

    /**
     * Mirrors requestAdUnit's type routing, but calls each controller's showAd instead of its load
     * method.
     */
    fun showAd(adUnit: AdUnitData): Boolean {

        if (!maxFunctionality.initializationStatus) {
            return false
        }

        // 1 = interstitial, 2 = banner, 3 = rewarded
        return when (adUnit.mediationAdType) {
            1 -> {
                maxInterstitialController.showAd(adUnit)
            }
            3 -> {
                maxRewardedController.showAd(adUnit)
            }
            2 -> {
                maxBannerController.showAd(adUnit)
            }
            else -> false
        }
    }

    /**
     * Before initialization this returns silently, so callers get no sign that the debugger was
     * not shown.
     */
    fun showMediationDebugger() {
        if (!maxFunctionality.initializationStatus) {
            return
        }
        maxFunctionality.showMediationDebugger()
    }
}
