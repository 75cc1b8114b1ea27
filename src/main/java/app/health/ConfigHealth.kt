/*
 * Reports ad-config lifecycle events to the mediation health tracker. Each method writes a debug
 * log line and then sends one trackHealth event with five string fields. checkConfigOpted compares
 * the experiment variants held by the mediation config with the variants and user types stored in
 * a UserConfig. The other methods report runtime config download, load and save outcomes under
 * fixed event names.
 */
package app.health

import admon.mediation.AdmonMediation
import app.net2.Logger2
import adconfig.UserConfig

object ConfigHealth {

	fun checkConfigOpted(userConfig: UserConfig) {
		Logger2.d("Health: Config:", "Config Opted")
		// Joins four experiment variants with "@" and no trailing separator, in the order banner,
		// interstitial, w2e, app open; for example, a, b, c and d give "a@b@c@d". The value and
		// userType strings below use the same order, so the fields line up by position.
		val key = "${AdmonMediation.getInstance().admonConfig.getExperimentVariant("admon_banner_max")}@" +
			"${AdmonMediation.getInstance().admonConfig.getExperimentVariant("admon_inter_max")}@" +
			"${AdmonMediation.getInstance().admonConfig.getExperimentVariant("admon_w2e_max")}@" +
			AdmonMediation.getInstance().admonConfig.getExperimentVariant("admon_appopen_max")
		val value = "${userConfig.bannerVariant}@" +
			"${userConfig.interstitialVariant}@" +
			"${userConfig.videoVariant}@" +
			userConfig.appOpenVariant
		val userType = "${userConfig.bannerUserType}@" +
			"${userConfig.interstitialUserType}@" +
			"${userConfig.videoUserType}@" +
			userConfig.appOpenUserType
		AdmonMediation.getInstance().mediation.trackHealth(
			"config_opted",
			key,
			value,
			userType,
			""
		)
	}

	fun checkRuntimeDownloadAttempt() {
		Logger2.d("Health: Config:", "Runtime Download Attempt")
		AdmonMediation.getInstance().mediation.trackHealth("config_download_attempt", "", "", "", "")
	}

	fun checkRuntimeDownloadFailed(failureReason: String?) {
		Logger2.d("Health: Config:", "Runtime Download Failed")
		// Shares the "config_downloaded" event name with checkRuntimeDownloaded, and the second
		// field ("false" here, "true" there) tells the two apart; a null reason is sent as "No
		// Message".
		AdmonMediation.getInstance().mediation.trackHealth("config_downloaded", "false", failureReason ?: "No Message", "", "")
	}

	fun checkRuntimeDownloaded() {
		Logger2.d("Health: Config:", "Runtime Downloaded")
		AdmonMediation.getInstance().mediation.trackHealth("config_downloaded", "true", "", "", "")
	}

	fun checkRuntimeLoaded() {
		Logger2.d("Health: Config:", "Runtime Loaded")
		AdmonMediation.getInstance().mediation.trackHealth("config_loaded", "", "", "", "")
	}

	fun checkRuntimeSaved() {
		Logger2.d("Health: Config:", "Runtime Saved")
		AdmonMediation.getInstance().mediation.trackHealth("config_saved", "", "", "", "")
	}

}
