/*
 * Collects app-wide settings and callbacks that the ad mediation code reads from a subclass the
 * host app supplies. Abstract methods must be implemented: identifiers, timestamps, purchase and
 * consent state, wallet balance, experiment variants, counter tracking and exception logging.
 * Every other method has a fixed default that a subclass may override. By default every method
 * named feature... returns false, while the four mediation ad-type switches and the app-open game
 * status return true. Strings default to empty, screen-name arrays to empty and the config lookup
 * to null, so an unconfigured subclass gets mediation with no optional features.
 */
package admon.mediation;

import audio.EvtaVioUiConfig;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AppSettings {
  /**
   * Implementations must return a non-null string for every key, including keys they do not know,
   * because the result is declared NotNull.
   */
  @NotNull
  public abstract String getRuntime(@NotNull String key);

  public abstract int gameId();

  /**
   * The default is an empty string rather than null, which keeps the NotNull contract; the other
   * string defaults here follow the same rule.
   */
  @NotNull
  public String applicationId() {
    return "";
  }

  @SuppressWarnings("unused")
  @NotNull
  public String countryCode() {
    return "";
  }

  @SuppressWarnings("unused")
  @NotNull
  public abstract String trackingId();

  @NotNull
  public abstract String syncId();

  @SuppressWarnings("unused")
  @NotNull
  public abstract String userHashParams();

  @SuppressWarnings("unused")
  public abstract long installTimestamp();

  @SuppressWarnings("unused")
  public abstract long purchaseTimestamp();

  @SuppressWarnings("unused")
  public abstract double totalIAPAmount();

  @SuppressWarnings("unused")
  public abstract boolean isSubscriber();

  @SuppressWarnings("unused")
  public abstract boolean hasConsent();

  @NotNull
  public String installSource() {
    return "";
  }

  @SuppressWarnings("unused")
  public boolean amazonBuild() {
    return false;
  }

  @SuppressWarnings("unused")
  public boolean ralnoMex() {
    return false;
  }

  @SuppressWarnings("unused")
  public int ralnoMexNumber() {
    return 0;
  }

  @SuppressWarnings("unused")
  public abstract int walletBalance();

  @NotNull
  public String userEmail() {
    return "";
  }

  @SuppressWarnings("unused")
  public boolean testMode() {
    return false;
  }

  public boolean automationEnabled() {
    return false;
  }

  public boolean featureUIDIntegration() {
    return false;
  }

  @SuppressWarnings("unused")
  public boolean isLatUser() {
    return false;
  }

  /**
   * These four ad-type switches default to true, unlike the feature flags, so a subclass must
   * override one to turn that ad type off.
   */
  public boolean mediationBannerEnabled() {
    return true;
  }

  public boolean mediationInterstitialEnabled() {
    return true;
  }

  public boolean mediationRewardedVideoEnabled() {
    return true;
  }

  public boolean mediationAppOpenEnabled() {
    return true;
  }

  /**
   * Defaults to false, so a subclass that does not override this reports that interstitials cannot
   * be shown.
   */
  public boolean canShowInterstitialAd() {
    return false;
  }

  public boolean canShowCydaRaAds() {
    return false;
  }

  public boolean getGameStatusToShowAppOpen() {
    return true;
  }

  public boolean getIsGameOnFlutterActivity() {
    return false;
  }

  public boolean getIsAnyInorganicItRuntimesActive() {
    return false;
  }

  /**
   * Defaults to 30; a subclass overrides this to move the X button.
   */
  public int getXButtonPositionFromTop() {
    return 30;
  }

  public boolean mediationBannerPlacementAtTop() {
    return false;
  }

  /**
   * No default exists, so each subclass decides what variant an unknown category yields.
   */
  public abstract int getExperimentVariant(@NotNull String category);

  /**
   * All nine arguments are NotNull, so a caller with no value for a field must pass an empty
   * string instead of null.
   */
  public abstract void trackCounter(
      @NotNull String category,
      @NotNull String name,
      @NotNull String location,
      @NotNull String screen,
      @NotNull String reason,
      @NotNull String source,
      @NotNull String extra,
      @NotNull String value,
      @NotNull String preRoll);

  @SuppressWarnings("unused")
  public boolean isUserNoAdsBuyer() {
    return false;
  }

  /**
   * Abstract, so every subclass must decide where caught exceptions are reported.
   */
  public abstract void logException(@NotNull Exception exception);

  public boolean featureEarlyCohortEnabled() {
    return false;
  }

  public boolean featureITCachingV3Enabled() {
    return false;
  }

  public boolean featureForceClose() {
    return false;
  }

  public boolean featurePriceCeilingBannerEnabled() {
    return false;
  }

  public boolean featureReducedRewardedVideoEnabled() {
    return false;
  }

  public boolean featureItAdsPersonalisationEnabled() {
    return false;
  }

  public boolean featureRalnoMexEnabled() {
    return false;
  }

  public boolean featureConfirmedClickEnabled() {
    return false;
  }

  public boolean featureCustomAdapterEnabled() {
    return false;
  }

  public boolean featureTallaRaWithAdsEnabled() {
    return false;
  }

  public boolean featureAdSurfacingInterstitialEnabled() {
    return false;
  }

  public boolean featureAdSurfacingBannerEnabled() {
    return false;
  }

  public boolean featureAdSurfacingVideoEnabled() {
    return false;
  }

  public boolean featureDalvaVelEnabled() {
    return false;
  }

  public boolean featureMysteryBoxEnabled() {
    return false;
  }

  public boolean featureRVCachingEnabled() {
    return false;
  }

  public boolean featureRVCoolDownPayersEnabled() {
    return false;
  }

  public boolean featureZenteNorEnabled() {
    return false;
  }

  public boolean featureMultipleBannerCachingEnabled() {
    return false;
  }

  public boolean featureRalbeNor() {
    return false;
  }

  public boolean featureCybeLiaEnabled() {
    return false;
  }

  public boolean featureBannerPositioningEnabled() {
    return false;
  }

  public boolean featureLimitedAdTypesInit() {
    return false;
  }

  public boolean featureScreenTransitionAdsEnabled() {
    return false;
  }

  public boolean featureAdsOnInactivityEnabled() {
    return false;
  }

  public boolean featureSelectiveInitEnabled() {
    return false;
  }

  public boolean featureBelvaVoEnabled() {
    return false;
  }

  public boolean featureAppOpenEnabled() {
    return false;
  }

  public boolean featureAudioAdsEnabled() {
    return false;
  }

  public boolean featureAudioAdsCaching() {
    return false;
  }

  /**
   * Each call allocates a new empty array, so by default this list names no screens, and a caller
   * that changes the result does not affect later calls; the two audio arrays below behave the
   * same way.
   */
  @NotNull
  public String[] getAudioTriggerScreens() {
    return new String[0];
  }

  @NotNull
  public String[] getAudioContinueScreens() {
    return new String[0];
  }

  @NotNull
  public String[] getAudioDiscontinuePopups() {
    return new String[0];
  }

  /**
   * Does nothing by default. getEvtaVioUIConfig then still returns null unless a subclass
   * overrides both.
   */
  public void setEvtaVioUiConfig(int jsonResId) {}

  /**
   * Returns null for every screenIndex by default, so callers must handle a missing config.
   */
  @Nullable
  public EvtaVioUiConfig getEvtaVioUIConfig(int screenIndex) {
    return null;
  }

  /**
   * Zero by default.
   */
  public int getVideoLimit() {
    return 0;
  }

  public boolean featureAldaVel() {
    return false;
  }
}
