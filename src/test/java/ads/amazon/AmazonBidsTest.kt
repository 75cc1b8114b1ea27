package ads.amazon

import ad.manager.InterstitialAdManager
import ad.manager.VideoAdManager
import admon.mediation.AdmonTestApp
import com.amazon.device.ads.AdRegistration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Job 9 (single path): with the APS runtimes on for the user's variants, the MAX controller starts
 * Amazon with the game's APS app id, and each interstitial and rewarded load fetches the Amazon bid
 * first and hands it to MAX as the local extra "amazon_ad_response".
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["networkstest.aps"])
class AmazonBidsTest {
    private fun localExtras(manager: Any): List<Map<*, *>> {
        val ads = manager.javaClass.getDeclaredField("adUnitIdToAdObjMap").apply { isAccessible = true }.get(manager) as Map<*, *>
        val field = Class.forName("com.applovin.mediation.ads.MaxAdObject").getDeclaredField("localExtraParameters").apply { isAccessible = true }
        return ads.values.map { field.get(it) as Map<*, *> }
    }

    @Test
    fun amazonBidsReachMaxBeforeItsLoads() {
        val app = AdmonTestApp
        for (key in listOf("aapsev_bn", "aapsev_it", "aapsev_rv")) app.runtimes[key] = "0_1_2_3_4_5_6_7_8_9"
        app.start()

        assertTrue(app.waitFor { AdRegistration.isInitialized() })
        assertEquals("YOUR_APS_APP_ID_ANDROID_39", AdRegistration.getAppKey())
        assertTrue(app.waitFor { app.mediation.mediation.isInterstitialAvailable(false) })
        assertTrue(app.waitFor { app.mediation.mediation.isRewardedVideoAvailable(false) })
        assertTrue(localExtras(InterstitialAdManager).any { it.containsKey("amazon_ad_response") })
        assertTrue(localExtras(VideoAdManager).any { it.containsKey("amazon_ad_response") })
    }
}
