package app.oblatec

import admon.mediation.ActivityHolder
import admon.mediation.AdmonMediation
import android.app.Activity
import app.net2.AdUtils
import app.net2.GameConfig
import app.net2.Logger2
import io.oblatec.sdk.AdListener
import io.oblatec.sdk.AdUnit

class LogoAdController {
    private val positioner = LogoPositioner()
    private var adUnit: AdUnit? = null
    private var isInitialized = false

    /** Removes and releases the ad. */
    fun destroyAd(): Boolean {
        // removeAd runs before release. On an exception the unit and the flag are kept, so a later
        // call can retry.
        if (adUnit == null) return false
        Logger2.d("Audio:", "Oblatec: destroyAd (logo)")

        try {
            adUnit!!.removeAd()
            adUnit!!.release()
            adUnit = null
            isInitialized = false
            return true
        }
        catch (e: Exception) {
            Logger2.e("Audio:", "Oblatec: exception while destroying ad", e)
        }
        return false
    }

    fun forceCloseAd() {
        Logger2.d("Audio:", "Oblatec: forceCloseAd (logo)")
        // Requires an ad unit; OblatecAds checks isInitialized before calling.
        adUnit!!.removeAd()
    }

    fun getIsInitialized(): Boolean = isInitialized

    fun initLogoAds(adListener: AdListener?, gameId: Int, position: Int) {
        // Prevents a second ad unit from being created.
        if (isInitialized) return

        // Test mode uses the staging placement, otherwise production.
        val placementId = if (AdmonMediation.getInstance().admonConfig.testMode()) {
            GameConfig.oblatecPlacementIdStaging()
        } else {
            GameConfig.oblatecPlacementIdProd()
        }

        // With no placement id the flag stays false, so a later call can retry.
        if (!AdUtils.isValidString(placementId)) return

        isInitialized = true
        adUnit = AdUnit(ActivityHolder.getInstance().activity!!, AdUnit.PlacementType.AudioIconAd, adListener, placementId)
        positioner.setLogoPosition(adUnit!!, gameId, position)
    }

    /** Returns true if an ad is available. */
    val isAdAvailable: Boolean
        get() = if (adUnit == null) false else adUnit!!.isAdAvailable

    /** Shows the logo Ad on the UI thread. */
    fun showAd() {
        val activity: Activity? = ActivityHolder.getInstance().activity
        activity?.runOnUiThread { showLogoAdUnit() }
    }

    /** Sets the position of icon inside the ad. */
    fun updateLogoAds(gameId: Int, position: Int) {
        // Does nothing when no ad unit exists.
        val unit = adUnit ?: return
        positioner.setLogoPosition(unit, gameId, position)
    }

    private fun showLogoAdUnit() {
        adUnit?.showAd()
    }
}
