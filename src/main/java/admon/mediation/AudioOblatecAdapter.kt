package admon.mediation

import audio.mob.EvtaVioMediation
import audio.evtavio.EvtaVioMediation as EvtaVioCachingMediation
import app.oblatec.OblatecAds
import audio.ads.OblatecCachingMediation

/**
 * Concrete adapter bridging the EvtaVio and Oblatec wrappers, plain and caching,
 * to the [AudioAdsPlatform] interface.
 */
class AudioOblatecAdapter : AudioAdsPlatform {
    /**
     * The caching calls go to OblatecCachingMediation and the plain calls go to OblatecAds. Keep each
     * group pointed at its own object so the two Oblatec instances never share state.
     */
    override fun oblatecCachingIsInitialized(): Boolean = OblatecCachingMediation.getIsOblatecInitialized()
    override fun oblatecCachingInitialize(key: String, gender: Int) = OblatecCachingMediation.initialize(key, gender)
    override fun oblatecCachingGrantConsent() = OblatecCachingMediation.grantConsent()
    override fun oblatecCachingRevokeConsent() = OblatecCachingMediation.revokeConsent()
    override fun oblatecCachingPauseAd() = OblatecCachingMediation.pauseAd()
    override fun oblatecCachingResumeAd() = OblatecCachingMediation.resumeAd()
    // The caching wrapper keeps no ad of its own on screen, so there is nothing to close here.
    override fun oblatecCachingForceCloseAd() = Unit

    /**
     * The plain and caching EvtaVio wrappers are each initialized by their own call, with the
     * same key and skipVerify arguments.
     */
    override fun evtaVioInitialize(key: String, skipVerify: Boolean) = EvtaVioMediation.initialize(key, skipVerify)
    override fun evtaVioCachingInitialize(key: String, skipVerify: Boolean) = EvtaVioCachingMediation.initialize(key, skipVerify)
    /**
     * Does nothing. evtaVioIsAdAvailable asks EvtaVioMediation on every call, so this adapter
     * has no availability value to refresh.
     */
    override fun evtaVioUpdateAvailability() = Unit
    override fun evtaVioIsAdAvailable(): Boolean = EvtaVioMediation.isAdAvailable()

    override fun evtaVioShow(placement: Int): Boolean = EvtaVioMediation.show(placement)
    override fun evtaVioForceCloseAd() = EvtaVioMediation.forceCloseAd()
    override fun evtaVioCachingForceCloseAd() = EvtaVioCachingMediation.forceCloseAd()
    override fun evtaVioCachingPauseAd() = EvtaVioCachingMediation.pauseAd()
    override fun evtaVioCachingResumeAd() = EvtaVioCachingMediation.resumeAd()
    override fun evtaVioPauseAd() = EvtaVioMediation.pauseAd()
    override fun evtaVioResumeAd() = EvtaVioMediation.resumeAd()
    override fun evtaVioGetEstimatedCpm(): Float = EvtaVioMediation.getEstimatedCpm()

    override fun oblatecInitialize(key: String, gender: Int) = OblatecAds.initialize(key, gender)
    /**
     * Passes closeAd through and returns OblatecAds.destroy's result unchanged.
     */
    override fun oblatecDestroyAd(closeAd: Boolean): Boolean = OblatecAds.destroy(closeAd)
    override fun oblatecGrantConsent() = OblatecAds.grantConsent()
    override fun oblatecRevokeConsent() = OblatecAds.revokeConsent()
    override fun oblatecAdAvailable(): Boolean = OblatecAds.isAdAvailable
    override fun oblatecShow() = OblatecAds.show()
    override fun oblatecForceCloseAd() = OblatecAds.forceCloseAd()
    override fun oblatecPauseAd() = OblatecAds.pauseAd()
    override fun oblatecResumeAd() = OblatecAds.resumeAd()
    /**
     * Forwards template to OblatecAds.updateLogoAds, which is not named after the interface member.
     */
    override fun oblatecUpdateVariant(template: Int) = OblatecAds.updateLogoAds(template)
}
