package audio.mediation2

import admon.model.AdUnitData
import ads.mediation.AudioAdRewardedModel
import ads.mediation.AudioAdSkippableModel
import app.audio.AudioCachingController

/**
 * What AdmonMediation2 asks of the mediation in use: the single (MAX) one or the multi one
 * (DecisionMaker). Each mediation source reports its SDK and ad events back through it.
 */
interface MediationDecisionMaker {
    val audioAdSkippableModel: AudioAdSkippableModel
    val audioAdRewardedModel: AudioAdRewardedModel
    val audioCachingController: AudioCachingController?

    fun initMediation(mediationSource: Int): Boolean
    fun onMediationSdkInitialized(mediationSource: Int)
    fun getInitStatusOfSource(mediationSource: Int): Boolean
    fun initAudioCachingController()

    fun onAppResume()
    fun onAppPause()

    fun showAnyAdAvailable(gamePlacement: Int): Boolean
    fun checkAndShowAd(adUnitName: String, gamePlacement: Int): Boolean
    fun getAdUnitForAdUnitId(adUnitId: String): AdUnitData?
    fun getAdUnitForAdUnitName(adUnitName: String): AdUnitData?
    suspend fun sendRequestForAdUnit(adUnitName: String, requestType: String): Boolean

    fun onAdLoaded(mediationSource: Int, adUnitName: String, revenue: Double)
    fun onAdLoadFailed(mediationSource: Int, adUnitName: String, error: String)
    fun onAdDisplayed(mediationSource: Int, adUnitName: String, revenue: Double)
    fun onAdDisplayFailed(mediationSource: Int, adUnitName: String, error: String)
    fun onAdClicked(mediationSource: Int, adUnitName: String)
    fun onAdHidden(mediationSource: Int, adUnitName: String)
    fun onRevenuePaid(
        mediationSource: Int, adUnitName: String, revenue: Double, isConversion: Boolean,
        revenueData: String, customAdapterNetwork: String, adLabel: String, networkName: String
    )
}
