package admon.mediation;

import org.jetbrains.annotations.NotNull;

/**
 * Platform-specific audio ad operations.
 */
@SuppressWarnings("unused")
public interface AudioAdsPlatform {

    /**
     * The Caching methods further down are separate entry points from the plain ones. Each set has
     * its own initialize, pause, resume and force-close calls, and the plain set and the oblatec
     * Caching set also have their own consent grant and revoke calls.
     */
    @SuppressWarnings("unused")
    boolean oblatecAdAvailable();

    @SuppressWarnings("unused")
    boolean evtaVioIsAdAvailable();

    @SuppressWarnings("unused")
    void oblatecInitialize(@NotNull String oblatecAppId, int adVarient);

    @SuppressWarnings("unused")
    void oblatecShow();

    @SuppressWarnings("unused")
    void oblatecGrantConsent();

    @SuppressWarnings("unused")
    void oblatecRevokeConsent();

    @SuppressWarnings("unused")
    void oblatecForceCloseAd();

    @SuppressWarnings("unused")
    void oblatecPauseAd();

    @SuppressWarnings("unused")
    void oblatecResumeAd();

    /**
     * The boolean result must be read by the caller. The view flag is passed straight to the
     * implementation.
     */
    @SuppressWarnings("unused")
    boolean oblatecDestroyAd(boolean view);

    @SuppressWarnings("unused")
    void oblatecUpdateVariant(int adVarient);


    @SuppressWarnings("unused")
    float evtaVioGetEstimatedCpm();


    @SuppressWarnings("unused")
    void evtaVioInitialize(@NotNull String evtaVioAppID, boolean isDev);

    @SuppressWarnings("unused")
    void evtaVioForceCloseAd();

    @SuppressWarnings("unused")
    void evtaVioPauseAd();

    @SuppressWarnings("unused")
    void evtaVioResumeAd();

    @SuppressWarnings("unused")
    void evtaVioUpdateAvailability();

    /**
     * Takes the id of the container view and returns a boolean the caller should check.
     */
    @SuppressWarnings("unused")
    boolean evtaVioShow(int containerViewId);

    @SuppressWarnings("unused")
    void oblatecCachingInitialize(@NotNull String appId, int adVariant);

    @SuppressWarnings("unused")
    boolean oblatecCachingIsInitialized();

    @SuppressWarnings("unused")
    void oblatecCachingPauseAd();

    @SuppressWarnings("unused")
    void oblatecCachingResumeAd();

    @SuppressWarnings("unused")
    void oblatecCachingForceCloseAd();

    @SuppressWarnings("unused")
    void oblatecCachingGrantConsent();

    @SuppressWarnings("unused")
    void oblatecCachingRevokeConsent();

    /**
     * This differs from evtaVioInitialize: its second flag enables rewarded video rather than a
     * dev mode.
     */
    @SuppressWarnings("unused")
    void evtaVioCachingInitialize(@NotNull String evtaVioAppID, boolean enableRewardedVideo);

    @SuppressWarnings("unused")
    void evtaVioCachingPauseAd();

    @SuppressWarnings("unused")
    void evtaVioCachingResumeAd();

    @SuppressWarnings("unused")
    void evtaVioCachingForceCloseAd();
}
