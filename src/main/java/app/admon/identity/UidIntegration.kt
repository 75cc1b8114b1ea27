/*
 * Obtains a UID2 advertising token for the configured user email, passes it to ad SDKs and reports
 * each step to the feature controller's uidIntegration listener. initialize must run first: it
 * loads the email, picks the staging or production config by test mode, and starts UID2Manager.
 * updateAdvertisingToken then reuses a token already held by UID2Manager, or normalizes and hashes
 * the email and calls requestIdentity, whose callback handleIdentityResult stores the token. Each
 * branch reports onProcessComplete, directly or from the callback, except when starting the
 * request throws. The setToken methods copy the stored token into each SDK.
 */
package app.admon.identity

import ad.game.config.AdConfig2
import admon.mediation.ActivityHolder
import admon.mediation.AdmonMediation
import app.net2.Logger2
import com.applovin.sdk.AppLovinSdk
import com.inmobi.sdk.InMobiSdk
import com.renlarix.sdk.RenlaRixTargetingData
import com.uid2.UID2Manager
import com.uid2.data.IdentityRequest

object UidIntegration {
    /**
     * Holds the staging or production map chosen in initialize. requestIdentity reads
     * subscriptionId and publicKey from it with !!, so initialize must have run first.
     */
    private var config: Map<String, Any?>? = null
    var token: String? = null
        private set
    /**
     * Holds the raw email after initialize; during updateAdvertisingToken it is normalized and
     * then replaced in place by its hash.
     */
    private var userEmail: String = ""

    /**
     * On success the token is read back from UID2Manager rather than from the result.
     * onProcessComplete is reported after any outcome, including a result that is neither Success
     * nor Error.
     */
    private fun handleIdentityResult(currentIdentityStatus: String, result: UID2Manager.GenerateIdentityResult) {
        if (result is UID2Manager.GenerateIdentityResult.Success) {
            AdmonMediation.instance.featureController.uidIntegration.onGenerateIdentitySuccess(currentIdentityStatus)
            val advertisingToken = UID2Manager.getInstance().getAdvertisingToken()
            if (advertisingToken != null) {
                applyAdvertisingToken(advertisingToken)
            } else {
                AdmonMediation.instance.featureController.uidIntegration.onAdvertisingTokenFailure()
            }
        } else if (result is UID2Manager.GenerateIdentityResult.Error) {
            AdmonMediation.instance.featureController.uidIntegration.onGenerateIdentityFailure(result.ex.toString())
        }
        AdmonMediation.instance.featureController.uidIntegration.onProcessComplete()
    }

    private fun notifyInitialized() {
        AdmonMediation.instance.featureController.uidIntegration.onInitialized()
    }

    private fun requestIdentity() {
        try {
            val currentIdentityStatus = UID2Manager.getInstance().currentIdentityStatus.toString()
            // An opted-out user gets no request, and the status is compared by its string form.
            if (currentIdentityStatus == "OPT_OUT") {
                AdmonMediation.instance.featureController.uidIntegration.onProcessComplete()
                return
            }

            // The status captured before the request is passed to the callback, so the listener
            // hears the state from before generation.
            UID2Manager.getInstance().generateIdentity(
                IdentityRequest.EmailHash(userEmail),
                config!!["subscriptionId"] as String,
                config!!["publicKey"] as String
            ) { result ->
                handleIdentityResult(currentIdentityStatus, result)
            }
        } catch (ex: Exception) {
            Logger2.e("Feature:", "UIDIntegration: Exception in generating identity", ex)
        }
    }

    // Replaces the email with its Base64-encoded SHA-256 hash
    private fun hashEmail() {
        // SHA-256 digests the default-charset bytes, and padded Base64 gives the string sent as
        // the email hash. On failure the email becomes blank, which updateAdvertisingToken treats
        // as no email.
        userEmail = try {
            val hash = java.security.MessageDigest.getInstance("SHA-256").digest(userEmail.toByteArray())
            java.util.Base64.getEncoder().encodeToString(hash)
        } catch (ex: Exception) {
            Logger2.e("Feature:", "UIDIntegration: Could not assign UID token", ex)
            ""
        }
    }

    // For Gmail addresses, drops dots and any "+" suffix from the local part
    private fun normalizeEmail() {
        userEmail = userEmail.trim().lowercase()
        if (userEmail.endsWith("@gmail.com")) {
            // The last 10 characters are @gmail.com. For example, a local part a.b+x loses its
            // dots to give ab+x, then its plus suffix to give ab, before the domain is re-added.
            // Other domains are only trimmed and lowercased.
            val local = userEmail.substring(0, userEmail.length - 10)
                .replace(".", "")
                .let { part -> if (part.contains("+")) part.substringBefore("+") else part }
            userEmail = "$local@gmail.com"
        }
    }

    /**
     * Normalization must come before hashing because the hash depends on the exact string, and
     * both steps overwrite userEmail.
     */
    private fun prepareUserEmail() {
        normalizeEmail()
        Logger2.d("Feature:", "UIDIntegration: Normalized user email is $userEmail")
        hashEmail()
        Logger2.d("Feature:", "UIDIntegration: Final encoded email is $userEmail")
    }

    /**
     * The token is stored before the SDK calls, so it is kept even if they throw. setIdentity
     * re-applies the manager's current identity when one exists.
     */
    private fun applyAdvertisingToken(advertisingToken: String) {
        token = advertisingToken
        try {
            UID2Manager.getInstance().currentIdentity?.let { UID2Manager.getInstance().setIdentity(it) }
            AdmonMediation.instance.featureController.uidIntegration.onAdvertisingTokenSuccess()
        } catch (ex: Exception) {
            Logger2.e("Feature:", "UIDIntegration: Could not assign UID token", ex)
        }
    }

    fun initialize() {
        userEmail = AdmonMediation.instance.admonConfig.userEmail()
        config = if (AdmonMediation.instance.admonConfig.testMode()) AdConfig2.AD_UID_STAGING_CONFIG else AdConfig2.AD_UID_PROD_CONFIG
        // A missing url falls back to an empty string, and the activity must be held or !! throws.
        UID2Manager.init(ActivityHolder.getInstance().activity!!, config?.get("url") as String? ?: "")
        UID2Manager.getInstance().onInitialized = { notifyInitialized() }
    }

    /**
     * Each setter passes the current token, which is null until applyAdvertisingToken has run.
     */
    fun setTokenAppLovin() {
        AppLovinSdk.getInstance(ActivityHolder.getInstance().activity!!).settings.setExtraParameter("uid2_token", token)
    }

    fun setTokenInMobi() {
        InMobiSdk.setPublisherProvidedUnifiedId(
            org.json.JSONObject().apply { put("uidapi.com", token) }
        )
    }

    fun setTokenRenlaRix() {
        RenlaRixTargetingData.setExtendedUserId("uidapi.com", token)
    }

    fun updateAdvertisingToken() {
        val advertisingToken = UID2Manager.getInstance().getAdvertisingToken()
        // A non-empty token already held by the manager skips identity generation entirely.
        if (advertisingToken != null && advertisingToken.isNotEmpty()) {
            applyAdvertisingToken(advertisingToken)
            AdmonMediation.instance.featureController.uidIntegration.onProcessComplete()
            return
        }

        // Reloading the raw email on each call means a hash left by an earlier call is never
        // hashed again.
        userEmail = AdmonMediation.instance.admonConfig.userEmail()
        if (userEmail.isNotBlank()) prepareUserEmail()
        // This is blank when no email is configured or hashing failed, since any digest encodes to 44 characters.
        if (userEmail.isBlank()) {
            AdmonMediation.instance.featureController.uidIntegration.onProcessComplete()
            return
        }
        requestIdentity()
    }
}
