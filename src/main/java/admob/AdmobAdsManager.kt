/*
 * Connects the AdMob ad controllers to the DecisionMaker. Load, show and hide calls are sent by
 * the ad unit's mediationAdType to the interstitial, rewarded or banner controller. Each
 * controller is built lazily with this manager as its owner. Controller events come back through
 * the on* methods here. These refresh the decision maker's ad info, then forward the event with a
 * fixed first argument of 5; floors on load and impression are divided by 1000 first. SDK startup
 * goes through one AdmobFunctionality held in the companion. requestAdUnit, showAd, hideBanner and
 * showMediationDebugger do nothing until its initialization flag is set, so initialize must have
 * completed first.
 */
package admob

import ads.banner2.BannerController
import ads.data.AdData2
import ads.decision.DecisionMaker
import admon.model.AdUnitData
import app.ads.interstitial.AdmobInterstitialController
import app.net2.AdUtils
import app.net2.Logger2
import belvavo.admob.AdmobRewardedController
import java.util.Locale

class AdmobAdsManager(private val decisionMaker: DecisionMaker) {
    private var bannerController: BannerController? = null
    private var interstitialController: AdmobInterstitialController? = null
    private var rewardedController: AdmobRewardedController? = null

    fun onAdLoaded(adUnitName: String, adData: AdData2) {
        Logger2.d("BelvaVo:", "admobAds: onAdLoaded: $adUnitName")
        // Unknown ad unit names stop here, so no load event reaches the decision maker for them.
        val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName)?: return
        var admobCpmFloor = adUnit.cpmFloor.toDouble()
        // Only the interstitial multiplier depends on whether the unit name marks a preload unit.
        val isPreadUnit = isPreloadAdUnit(adUnitName)
        // Scale the floor by the decision maker's multiplier (1 = interstitial, 3 = rewarded)
        if (adUnit.loadBucketIndex != -1) {
            // Units with loadBucketIndex -1, and types other than 1 and 3, keep the raw cpmFloor.
            // Example: cpmFloor 2.0 with an interstitial multiplier of 1.5 becomes 3.0.
            when (adUnit.mediationAdType) {
                1 -> admobCpmFloor *= decisionMaker.interstitialController
                    .getAdmobFloorFixMultiplier(adUnit.loadBucketIndex, isPreadUnit).toDouble()
                3 -> admobCpmFloor *= decisionMaker.rewardedController
                    .getAdmobFloorFixMultiplier(adUnit.loadBucketIndex).toDouble()
            }
        }
        // This response's network, placement and creative details are stored before the load is
        // reported.
        decisionMaker.updateAdInfo(
            adUnitName,
            adData.networkName,
            adData.networkPlacement,
            adData.creativeId,
            adData.creativeId,
            null
        )
        // The scaled floor is divided by 1000, so 3.0 reaches onAdLoaded as 0.003.
        decisionMaker.onAdLoaded(5, adUnitName, admobCpmFloor / 1000)
    }

    /**
     * Built on first access and reused afterward; the controller is constructed with this manager.
     */
    val admobInterstitialController: AdmobInterstitialController
        get() {
            if (interstitialController == null) {
                interstitialController = AdmobInterstitialController(this)
            }
            return interstitialController!!
        }

    val admobRewardedController: AdmobRewardedController
        get() {
            if (rewardedController == null) {
                rewardedController = AdmobRewardedController(this)
            }
            return rewardedController!!
        }

    /**
     * Returns true unless an exception is thrown, since SDK completion arrives later through
     * AdmobInitCallback. Exceptions are logged and give false.
     */
    fun initialize(): Boolean {
        try {
            // Consent is stored before the SDK starts, so requests built afterward already carry
            // the npa and rdp extras when consent is off.
            setUserConsentStatus(DecisionMaker.getInstance().consentStatus)
            val adInitCallback: InitListener2 = AdmobInitCallback(decisionMaker)
            admobFunctionality.initializeGoogleSdk(adInitCallback)
            return true
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", e)
        }
        return false
    }

    /**
     * Reads the shared flag, which turns true only inside the SDK's init-complete callback.
     */
    val sdkInitStatus: Boolean
        get() = admobFunctionality.initializationStatus

    fun setUserConsentStatus(status: Boolean) {
        AdmobFunctionality.setConsentStatus(status)
    }

    val admobBannerController: BannerController
        get() {
            if (bannerController == null) {
                bannerController = BannerController(this, decisionMaker)
            }
            return bannerController!!
        }

    // Ad types: 1 = interstitial, 2 = banner, 3 = rewarded
    fun requestAdUnit(adUnit: AdUnitData, requestReason: String): Boolean {
        if (!admobFunctionality.initializationStatus) return false
        Logger2.d("BelvaVo:", "admobAds: loadAdUnit: " + adUnit.name)
        var res = false
        when (adUnit.mediationAdType) {
            1 -> res = admobInterstitialController.loadInterstitialAd(adUnit, requestReason)
            3 -> res = admobRewardedController.loadRewardedAd(adUnit)
            2 -> res = admobBannerController.loadBannerAd(adUnit)
        }
        return res
    }

    fun onAdDisplayFailed(adUnitName: String, errorString: String) {
        Logger2.d("BelvaVo:", "admobAds: onAdDisplayFailed: $adUnitName")
        decisionMaker.onAdDisplayFailed(5, adUnitName, errorString)
    }

    fun onAdFailedToLoad(adUnitName: String, errorString: String) {
        Logger2.d("BelvaVo:", "admobAds: onAdLoadFailed: $adUnitName")
        decisionMaker.onAdLoadFailed(5, adUnitName, errorString)
    }

    /**
     * The match ignores case: "Inter_Preload" becomes "INTER_PRELOAD" and counts as a preload
     * unit. Any name containing those three letters matches, such as "PREMIUM".
     */
    fun isPreloadAdUnit(adUnitName: String): Boolean {
        // Locale.ROOT keeps the uppercasing independent of the device language.
        val unitName = adUnitName.uppercase(Locale.ROOT)
        return unitName.contains("PRE")
    }

    fun onAdImpression(adUnitName: String, adData: AdData2) {
        Logger2.d("BelvaVo:", "admobAds: onAdImpression: $adUnitName")
        val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName)
        // Uses the unit's cpm, not cpmFloor, and reports 0.0 for an unknown unit. Example: a cpm
        // of 1.2 reaches onAdDisplayed as 0.0012.
        val floorPrice = if (adUnit != null) adUnit.cpm else 0.0
        decisionMaker.updateAdInfo(
            adUnitName,
            adData.networkName,
            adData.networkPlacement,
            adData.creativeId,
            adData.creativeId,
            null
        )
        decisionMaker.onAdDisplayed(5, adUnitName, floorPrice / 1000)
    }

    /**
     * Open events are not forwarded to the decision maker.
     */
    fun onAdOpened(adUnitName: String, adData: AdData2) {
    }

    fun onAdClicked(adUnitName: String) {
        Logger2.d("BelvaVo:", "admobAds: onAdClicked: $adUnitName")
        decisionMaker.onAdClicked(5, adUnitName)
    }

    fun onAdClosed(adUnitName: String) {
        Logger2.d("BelvaVo:", "admobAds: onAdClosed: $adUnitName")
        // A close is reported to the decision maker as onAdHidden.
        decisionMaker.onAdHidden(5, adUnitName)
    }

    fun onUserEarnedReward(adUnitName: String, amount: Double, rewardType: String) {
        Logger2.d("BelvaVo:", "admobAds: onUserEarnedReward: $adUnitName")
        // Only the unit name is forwarded; amount and rewardType are not passed on.
        decisionMaker.onUserRewarded(adUnitName)
    }

    /**
     * Only banners can be hidden here, and the call returns false before SDK initialization.
     */
    fun hideBanner(adUnitName: String): Boolean {
        if (!admobFunctionality.initializationStatus) return false
        Logger2.d("BelvaVo:", "admobAds: hideBanner: $adUnitName")
        return admobBannerController.hideBannerAd(adUnitName)
    }

    fun showMediationDebugger() {
        if (!admobFunctionality.initializationStatus) return
        Logger2.d("BelvaVo:", "admobAds: showMediationDebugger")
        admobFunctionality.showMediationDebugger()
    }

    /**
     * Uses the same dispatch as requestAdUnit: false before initialization or for an unlisted
     * type.
     */
    fun showAd(adUnit: AdUnitData): Boolean {
        if (!admobFunctionality.initializationStatus) return false
        Logger2.d("BelvaVo:", "admobAds: showAdUnit: " + adUnit.name)
        var result = false
        when (adUnit.mediationAdType) {
            1 -> result = admobInterstitialController.showAd(adUnit)
            3 -> result = admobRewardedController.showAd(adUnit)
            2 -> result = admobBannerController.showAd(adUnit)
        }
        return result
    }

    fun onRevenuePaid(adUnitName: String, adRevenue: Double, adData: AdData2) {
        Logger2.d("BelvaVo:", "admobAds: onRevenuePaid: $adUnitName revenue:$adRevenue ")
        decisionMaker.updateAdInfo(
            adUnitName,
            adData.networkName,
            adData.networkPlacement,
            adData.creativeId,
            adData.creativeId,
            null
        )
        // Unlike load and impression values, revenue is passed without dividing by 1000, together
        // with its string form; the last three arguments are empty strings.
        decisionMaker.onRevenuePaid(5, adUnitName, adRevenue, true,
            AdUtils.toNonScientificString(adRevenue), "", "", "")
    }

    companion object {
        // Shared AdmobFunctionality, created on first use
        private var functionalityInstance: AdmobFunctionality? = null
        /**
         * Built once on first access and shared by every AdmobAdsManager, so the initialization
         * state is common to all of them.
         */
        val admobFunctionality: AdmobFunctionality
            get() {
                if (functionalityInstance == null) functionalityInstance = AdmobFunctionality()
                return functionalityInstance!!
            }
    }
}
