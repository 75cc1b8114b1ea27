/*
 * Gates and drives an identifier-token feature for ad mediation. initialize loads a runtime string
 * chosen by experiment variant into UidRuntimeConfig, then computes eligibility from email,
 * consent and limited-ad-tracking state, and only if both succeed starts platform initialization
 * and schedules onProcessComplete. The platform then reports back through the on* callbacks, which
 * record tracking events. getUidToken and setUidTokenToNetworks hand the stored token only to
 * networks listed in the runtime config. isFeatureEnabled re-reads consent on every call, so
 * withdrawing consent turns the feature off without another eligibility pass.
 */
package app.uid

import admon.mediation.AdmonMediation
import feature.FeatureModule
import app.health.FeatureHealth
import app.net2.AdUtils
import app.net2.Logger2
import app.net2.TaskScheduler

class UidIntegration : FeatureModule {

    /**
     * Set true only by updateEligibility; nothing in this class sets it back to false.
     */
    private var eligible = false
    private val runtimeConfig = UidRuntimeConfig()

    override suspend fun initialize() {
        Logger2.d("Feature:", "UIDIntegration: initialize")
        // A failed runtime load skips eligibility entirely, so eligible stays false and every
        // token accessor returns empty or does nothing.
        if (!loadRuntime()) return

        updateEligibility()

        if (isFeatureEnabled()) {
            initializeUid()
        }
    }

    private fun handleScheduleError(e: Exception) {
        Logger2.e("Feature:", "Could not schedule UID fallback for Audio ads to initialize", e);
    }

    fun isFeatureEnabled(): Boolean {
        return eligible && AdmonMediation.instance.admonConfig.hasConsent()
    }

    override fun loadRuntime(): Boolean {
        val runtimeUidVar1 = AdmonMediation.instance.admonConfig.getRuntime("admon_uid_integration_var1")
        val runtimeUidVar2 = AdmonMediation.instance.admonConfig.getRuntime("admon_uid_integration_var2")
        if (AdUtils.isValidString(runtimeUidVar1) && AdUtils.isValidString(runtimeUidVar2)) {
            val experimentVariant = AdmonMediation.instance.admonConfig.getExperimentVariant("admon_uid_integration")
            // Variants other than 1 or 2 pick an empty string, which UidRuntimeConfig rejects
            // because splitting it on a colon yields a single part, so this method returns false.
            val runtimeData = when (experimentVariant) {
                1 -> {
                    runtimeUidVar1
                }
                2 -> {
                    runtimeUidVar2
                }
                else -> {
                    ""
                }
            }

            val loadRuntime = runtimeConfig.loadRuntime(runtimeData)
            FeatureHealth.checkRuntime("UIDIntegration", loadRuntime, runtimeData, runtimeConfig.toString())
            return loadRuntime
        }
        return false
    }


    override suspend fun updateEligibility() {
        Logger2.d("Feature:", "UIDIntegration: updateEligibility")
        val failKey = StringBuilder()
        val failValue = StringBuilder()
        // This local flag shadows the field, and every check runs even after one fails so the
        // health report lists all reasons; for a user with no email and no consent, failKey
        // becomes "user_email@consent@" and failValue "@false@".
        var eligible = true

        if (AdmonMediation.instance.admonConfig.userEmail().isEmpty()) {
            eligible = false
            failKey.append("user_email@")
            failValue.append("@")
        }

        if (!AdmonMediation.instance.admonConfig.hasConsent()) {
            eligible = false
            failKey.append("consent@")
            failValue.append(AdmonMediation.instance.admonConfig.hasConsent())
            failValue.append("@")
        }

        // Limited-ad-tracking users are blocked unless the runtime string's second field is
        // exactly 1.
        if (AdmonMediation.instance.admonConfig.isLatUser && runtimeConfig.latFlag != 1) {
            eligible = false
            failKey.append("lat_user@")
            failValue.append(AdmonMediation.instance.admonConfig.isLatUser)
            failValue.append("@")
        }

        FeatureHealth.checkEligibility("UIDIntegration", eligible, failKey.toString(), failValue.toString())
        if (!eligible) return

        this.eligible = true
        Logger2.d("Feature:", "UIDIntegration: feature enabled");
    }

    private fun initializeUid() {
        Logger2.d("Feature:", "UIDIntegration: initializeUID")
        try {
            AdmonMediation.instance.mediation.trackId("uid", "init_request", "", "", "", "")
            AdmonMediation.instance.featureController.featurePlatform.initializeUID()
        } catch (e: Exception) {
            Logger2.e("Feature:", "UIDIntegration: Could not initialize UID")
        }

        // Scheduled whether or not initialization threw, so onProcessComplete runs after the
        // 10000L delay even when the platform never reports back.
        TaskScheduler.scheduleTask(
            {
                onProcessComplete()
            }, 10000L,
            { e -> handleScheduleError(e) })
    }

    private fun hasUidToken(): Boolean {
        val uidToken = AdmonMediation.instance.featureController.featurePlatform.uidToken
        return !uidToken.isNullOrEmpty()
    }

    fun shouldWaitForUidToken(): Boolean {
        // True only on Android while the feature is on and the platform's token is still null or
        // empty.
        return AdUtils.isAndroid() && isFeatureEnabled() && !hasUidToken()
    }

    fun onInitialized() {
        AdmonMediation.instance.mediation.trackId("uid", "init_status", "", "success", "", "")
        // Successful initialization is followed at once by a request to refresh the advertising
        // token.
        AdmonMediation.instance.featureController.featurePlatform.updateUIDAdvertisingToken()
    }

    fun onAdvertisingTokenSuccess() {
        Logger2.d("Feature:", "UIDIntegration: UID token assignment complete")
        AdmonMediation.instance.mediation.trackId("uid", "advertising_token", "", "success", "", "")
    }

    fun onAdvertisingTokenFailure() {
        Logger2.d("Feature:", "UIDIntegration: UID token assignment failure")
        AdmonMediation.instance.mediation.trackId("uid", "advertising_token", "", "fail", "", "")
    }

    fun onGenerateIdentitySuccess(identityStatus: String) {
        Logger2.d("Feature:", "UIDIntegration: UID generate identity success $identityStatus")
        AdmonMediation.instance.mediation.trackId("uid", "generate_identity", "", "success", identityStatus, "")
    }

    fun onGenerateIdentityFailure(error: String) {
        Logger2.d("Feature:", "UIDIntegration: UID generate identity failure $error")
        AdmonMediation.instance.mediation.trackId("uid", "generate_identity", "", "fail", error, "")
    }

    fun onProcessComplete() {
        // The pending flag is cleared before eligibility is updated, so a second call finds it
        // false and does nothing, and audio eligibility is updated only once.
        if (AdmonMediation.instance.audioMediation.audioController.isOblatecSdkInitPending) {
            AdmonMediation.instance.audioMediation.audioController.isOblatecSdkInitPending = false
            AdmonMediation.instance.audioMediation.audioController.updateAdsEligibility(AdmonMediation.instance.audioMediation.audioController.consentStatus)
        }
    }

    fun getUidToken(source: String): String {
        // Returns the token only when the feature is on, a token exists and source is one of the
        // runtime network keys; for example, with networks [al, im], source "mf" gets an empty
        // string.
        if (isFeatureEnabled() && hasUidToken()) {
            val uidToken = AdmonMediation.instance.featureController.featurePlatform.uidToken
            return if (uidToken != null && runtimeConfig.eligibleNetworks.contains(source)) {
                Logger2.d("Feature:", "UIDIntegration: getUidToken for $source $uidToken")
                uidToken
            } else {
                Logger2.d("Feature:", "UIDIntegration: getUidToken is null or network is not eligible $source")
                ""
            }
        }
        Logger2.d("Feature:", "UIDIntegration: Feature is off or token is not generated yet $source")
        return ""
    }

    fun setUidTokenToNetworks() {
        if (isFeatureEnabled() && hasUidToken()) {
            // One try wraps all three setters, so an exception from an earlier network skips the
            // later ones.
            try {
                if (runtimeConfig.eligibleNetworks.contains("al")) {
                    Logger2.d("Feature:", "UIDIntegration: UID set for AppLovin")
                    AdmonMediation.instance.featureController.featurePlatform.setUIDTokenAppLovin()
                }

                if (runtimeConfig.eligibleNetworks.contains("im")) {
                    Logger2.d("Feature:", "UIDIntegration: UID set for InMobi")
                    AdmonMediation.instance.featureController.featurePlatform.setUIDTokenInMobi()
                }

                if (runtimeConfig.eligibleNetworks.contains("mf")) {
                    Logger2.d("Feature:", "UIDIntegration: UID set for RenlaRix")
                    AdmonMediation.instance.featureController.featurePlatform.setUIDTokenRenlaRix()
                }
            } catch (e: Exception) {
                Logger2.e("Feature:", "UIDIntegration: Exception while setting UID token to networks", e)
            }
        } else {
            Logger2.d("Feature:", "UIDIntegration: Feature is off or token is not generated yet")
        }
    }
}
