/*
 * Registers the app with the APS SDK on the UI thread of the current activity. initAPSPlatform
 * only schedules registerAdRegistration, so registration runs later. Its failures are logged
 * rather than thrown back to the caller.
 */
package aps

import android.app.Activity

import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.MRAIDPolicy

import admon.mediation.AdmonMediation
import admon.mediation.ActivityHolder

import app.net2.Logger2

object ApsPlatform {
    private fun registerAdRegistration(apsAppId: String, activity: Activity) {
        try {
            // Creates the SDK registration for this app ID first. The MRAID versions, the CUSTOM
            // policy and the test-mode testing and logging switches are applied after it.
            AdRegistration.getInstance(apsAppId, activity)
            val mraidSupportedVersions = arrayOf("1.0", "2.0", "3.0")
            AdRegistration.setMRAIDSupportedVersions(mraidSupportedVersions)
            AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM)

            // Test mode enabled via admon config
            if (AdmonMediation.getInstance().admonConfig.testMode()) {
                AdRegistration.enableTesting(true)
                AdRegistration.enableLogging(true)
                Logger2.d("BelvaVo:", "maxAPS: APS test mode and logging ENABLED")
            }
            Logger2.d("BelvaVo:", "maxAPS: AdRegistration.getInstance completed with appId: $apsAppId")
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "maxAPS: AdRegistration.getInstance failed", e)
        }
    }

    @JvmStatic
    fun initAPSPlatform(apsAppId: String) {
        val activity = ActivityHolder.getInstance().activity
        // Without an activity nothing is scheduled and the caller is not told, so ApsManager still
        // marks itself initialized.
        if (activity == null) {
            Logger2.d("BelvaVo:", "maxAPS: Android context is null, cannot initialize APS")
            return
        }
        activity.runOnUiThread { registerAdRegistration(apsAppId, activity) }
    }
}
