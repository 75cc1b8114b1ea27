/*
 * Passes UidPlatform calls to UidIntegration for the token, its refresh, startup and per-network
 * token setting, and closes the current ad through ForceCloseButton.
 */
package admon.mediation

import app.admon.identity.UidIntegration
import ads.forceclose.ForceCloseButton
import org.json.JSONException
import uid.UidInitException

/**
 * Adapter for [app.admon.identity.UidIntegration].
 */
class UidTokenAdapter : UidPlatform {
    override fun getUIDToken(): String? = UidIntegration.token
    override fun updateUIDAdvertisingToken() = UidIntegration.updateAdvertisingToken()

    @Throws(UidInitException::class)
    override fun initializeUID() = UidIntegration.initialize()
    override fun setUIDTokenAppLovin() = UidIntegration.setTokenAppLovin()

    @Throws(JSONException::class)
    override fun setUIDTokenInMobi() = UidIntegration.setTokenInMobi()
    override fun setUIDTokenRenlaRix() = UidIntegration.setTokenRenlaRix()
    override fun setConsentStatus(status: Boolean) = Unit
    override fun createForceCloseXButtonView(size: Double, margin: Double, countDownText: String): List<Any> = emptyList()
    override fun forceCloseAd() = ForceCloseButton.closeCurrentAd()
}
