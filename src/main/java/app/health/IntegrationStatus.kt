/*
 * Prints a readable report of the mediation SDK's configuration and feature switches to the debug
 * log, and warns about callback listeners that are not set. checkConfigIntegrationStatus reads the
 * config once from the AdmonMediation singleton and walks through fixed sections: session config,
 * mediation integration and feature integration. It uses logFeatureStatus for every on/off switch.
 * Nothing here is sent to the health tracker; both report methods only write log lines.
 */
package app.health

import admon.mediation.AdmonMediation
import app.net2.AdUtils
import app.net2.Logger2

object IntegrationStatus {

	/**
	 * Renders a switch as an indented "name -> INTEGRATED" or "name -> NOT INTEGRATED" line with
	 * an empty tag. This matches the four-space indent used for the value lines in the rest of the
	 * report.
	 */
	fun logFeatureStatus(featureName: String, integrated: Boolean) {
		if (integrated) Logger2.d("", "    $featureName -> INTEGRATED")
		else Logger2.d("", "    $featureName -> NOT INTEGRATED")
	}

	fun checkConfigIntegrationStatus() {
		Logger2.d("", "------------------------------------------------")
		Logger2.d("", "---------- Ads SDK Integration Status ----------")
		Logger2.d("", "------------------------------------------------")
		// Held in a local, so every read below comes from this one config instance for the whole
		// report.
		val admonConfig = AdmonMediation.getInstance().admonConfig

		Logger2.d("", "---------------- Session Config ----------------")
		Logger2.d("", "------------------------------------------------")
		Logger2.d("", "    Test Mode -> ${admonConfig.testMode()}")
		Logger2.d("", "    Has Consent -> ${admonConfig.hasConsent()}")
		Logger2.d("", "    Game Id -> ${admonConfig.gameId()}")
		Logger2.d("", "    Sync Id -> ${admonConfig.syncId()}")
		Logger2.d("", "    Tracking Id -> ${admonConfig.trackingId()}")
		Logger2.d("", "    User Hash Params -> ${admonConfig.userHashParams()}")
		Logger2.d("", "    Install TimeStamp -> ${admonConfig.installTimestamp()}")
		Logger2.d("", "    Purchase TimeStamp -> ${admonConfig.purchaseTimestamp()}")
		Logger2.d("", "    Subscriber Status -> ${admonConfig.isSubscriber()}")
		Logger2.d("", "    Total IAP Amount -> ${admonConfig.totalIAPAmount()}")
		Logger2.d("", "    Wallet Balance -> ${admonConfig.walletBalance()}")
		Logger2.d("", "    No Ads Status -> ${admonConfig.isUserNoAdsBuyer()}")
		// Amazon build, application id, EvtaVio UI config, DT build and force close are logged
		// only on Android. Every other line is printed on all platforms.
		if (AdUtils.isAndroid()) Logger2.d("", "    Amazon Build -> ${admonConfig.amazonBuild()}")

		Logger2.d("", "------------------------------------------------")
		Logger2.d("", "------------- Mediation Integration ------------")
		Logger2.d("", "------------------------------------------------")
		// Each mediation ad type is reported through logFeatureStatus, so the output reads
		// INTEGRATED or NOT INTEGRATED rather than true or false.
		logFeatureStatus("Mediation Banner", admonConfig.mediationBannerEnabled())
		logFeatureStatus("Mediation Interstitial", admonConfig.mediationInterstitialEnabled())
		logFeatureStatus("Mediation RewardedVideo", admonConfig.mediationRewardedVideoEnabled())
		logFeatureStatus("Mediation AppOpen", admonConfig.mediationAppOpenEnabled())
		logFeatureStatus("Banner Placement on Top", admonConfig.mediationBannerPlacementAtTop())

		Logger2.d("", "------------------------------------------------")
		Logger2.d("", "-------------- Feature Integration -------------")
		Logger2.d("", "------------------------------------------------")

		// Each feature block prints a header line, then an indented "Feature Switch" status, then
		// any indented values tied to that feature. A new feature should follow the same shape to
		// keep the report aligned.
		Logger2.d("", "Ad Surfacing Banner Feature")
		logFeatureStatus("Feature Switch", admonConfig.featureAdSurfacingBannerEnabled())

		Logger2.d("", "Ad Surfacing Interstitial Feature")
		logFeatureStatus("Feature Switch", admonConfig.featureAdSurfacingInterstitialEnabled())

		Logger2.d("", "Ad Surfacing Video Feature")
		logFeatureStatus("Feature Switch", admonConfig.featureAdSurfacingVideoEnabled())

		Logger2.d("", "App Open Ads Feature")
		logFeatureStatus("Feature Switch", admonConfig.featureAppOpenEnabled())

		Logger2.d("", "Audio Ads Feature")
		logFeatureStatus("Feature Switch", admonConfig.featureAudioAdsEnabled())
		// These are the Android-only values for the audio feature; the audio screen and popup
		// lists after this block are printed on every platform.
		if (AdUtils.isAndroid()) {
			Logger2.d("", "    Application Id -> ${admonConfig.applicationId()}")
			Logger2.d("", "    EvtaVio UI Config -> ${admonConfig.getEvtaVioUIConfig(-1)}")
		}
		// contentToString prints the array's elements in brackets, for example [a, b]. Plain
		// string interpolation of an array would print only its type and identity hash.
		Logger2.d("", "    Audio Trigger Screens -> ${admonConfig.audioTriggerScreens.contentToString()}")
		Logger2.d("", "    Audio Continue Screens -> ${admonConfig.audioContinueScreens.contentToString()}")
		Logger2.d("", "    Audio Discontinue Popups -> ${admonConfig.audioDiscontinuePopups.contentToString()}")

		Logger2.d("", "Confirmed Click Feature")
		logFeatureStatus("Feature Switch", admonConfig.featureConfirmedClickEnabled())

		// The whole block is skipped off Android, header included, so non-Android reports have no
		// DT Build section at all.
		if (AdUtils.isAndroid()) {
			Logger2.d("", "DT Build Feature")
			logFeatureStatus("Feature Switch", admonConfig.featureRalnoMexEnabled())
			Logger2.d("", "    DT Build -> ${admonConfig.ralnoMex()}")
			Logger2.d("", "    DT Build Number -> ${admonConfig.ralnoMexNumber()}")
		}

		Logger2.d("", "Early Cohort Feature")
		logFeatureStatus("Feature Switch", admonConfig.featureEarlyCohortEnabled())

		if (AdUtils.isAndroid()) {
			Logger2.d("", "Force Close Feature")
			logFeatureStatus("Feature Switch", admonConfig.featureForceClose())
		}

		Logger2.d("", "IT Caching V3 Feature")
		logFeatureStatus("Feature Switch", admonConfig.featureITCachingV3Enabled())
		// The same country code value is printed again under the Limited AdTypes Init block below,
		// so both blocks show it.
		Logger2.d("", "    Country Code -> ${admonConfig.countryCode()}")

		Logger2.d("", "Limited AdTypes Init Feature")
		logFeatureStatus("Feature Switch", admonConfig.featureLimitedAdTypesInit())
		Logger2.d("", "    Country Code -> ${admonConfig.countryCode()}")

		Logger2.d("", "Memory Tracking Feature")
		logFeatureStatus("Feature Switch", admonConfig.featureCybeLiaEnabled())

		Logger2.d("", "Multiple Banner Caching Feature")
		logFeatureStatus("Feature Switch", admonConfig.featureMultipleBannerCachingEnabled())

		Logger2.d("", "Multi-Mediation Feature")
		logFeatureStatus("Feature Switch", admonConfig.featureBelvaVoEnabled())

		Logger2.d("", "Price Ceiling Banner Feature")
		logFeatureStatus("Feature Switch", admonConfig.featurePriceCeilingBannerEnabled())

		Logger2.d("", "DalvaVel Feature")
		logFeatureStatus("Feature Switch", admonConfig.featureDalvaVelEnabled())

		Logger2.d("", "Reduced Rewarded Video Feature")
		logFeatureStatus("Feature Switch", admonConfig.featureReducedRewardedVideoEnabled())

		Logger2.d("", "RV After Reward Feature")
		logFeatureStatus("Feature Switch", admonConfig.featureRalbeNor())

		Logger2.d("", "RV Caching Feature")
		logFeatureStatus("Feature Switch", admonConfig.featureRVCachingEnabled())

		Logger2.d("", "RV Payer CoolDown Feature")
		logFeatureStatus("Feature Switch", admonConfig.featureRVCoolDownPayersEnabled())
		// This value is printed under the payer cool-down switch and is read as a property, unlike
		// most config values here, which are method calls.
		Logger2.d("", "    Video Limit -> ${admonConfig.videoLimit}")

		Logger2.d("", "Selective Init Feature")
		logFeatureStatus("Feature Switch", admonConfig.featureSelectiveInitEnabled())

		Logger2.d("", "Sound Tracking Feature")
		logFeatureStatus("Feature Switch", admonConfig.featureAldaVel())

		Logger2.d("", "UID Feature")
		logFeatureStatus("Feature Switch", admonConfig.featureUIDIntegration())
		// The user email is written to the debug log exactly as the config returns it.
		Logger2.d("", "    User Email -> ${admonConfig.userEmail()}")

		Logger2.d("", "Screen Transition Feature")
		logFeatureStatus("Feature Switch", admonConfig.featureScreenTransitionAdsEnabled())

		Logger2.d("", "Custom Adapter")
		logFeatureStatus("Feature Switch", admonConfig.featureCustomAdapterEnabled())

		Logger2.d("", "Banner Positioning Feature")
		logFeatureStatus("Feature Switch", admonConfig.featureBannerPositioningEnabled())

		Logger2.d("", "Word Master With Ads")
		logFeatureStatus("Feature Switch", admonConfig.featureTallaRaWithAdsEnabled())

		Logger2.d("", "No Ads Pricing")
		logFeatureStatus("Feature Switch", admonConfig.featureZenteNorEnabled())

		Logger2.d("", "IT Ads Personalisation")
		logFeatureStatus("Feature Switch", admonConfig.featureItAdsPersonalisationEnabled())

		// Closing divider. checkListenerIntegrationStatus is a separate call and is not triggered
		// from this report.
		Logger2.d("", "------------------------------------------------")
	}

	/**
	 * Checks the three listener slots independently, so each unset slot gives its own warning;
	 * nothing is thrown or returned, and with all three set the method logs nothing.
	 */
	fun checkListenerIntegrationStatus() {
		if (AdmonMediation.getInstance().mediationListeners == null) Logger2.w(
			"AdmonMediation:",
			"Mediation Callbacks not set - Use setCallbacks if required"
		)
		if (AdmonMediation.getInstance().featureListeners == null) Logger2.w(
			"AdmonMediation:",
			"Feature Callbacks not set - Use setCallbacks if required"
		)
		if (AdmonMediation.getInstance().audioMediationListeners == null) Logger2.w(
			"AdmonMediation:",
			"Audio Mediation Callbacks not set - Use setCallbacks if required"
		)
	}

}
