package admon.mediation

import android.view.View
import android.view.ViewGroup
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The ad SDK's single-mediation (AppLovin MAX) path, driven as app/notif/AdmonBridge drives it for
 * Dart's "adsManager" calls.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["admontest.single"])
class AdmonMediationTest {
    private val app = AdmonTestApp

    @Before
    fun startTheSdk() {
        app.start()
    }

    @Test
    fun interstitialShowsAndTheGameHearsItOpenAndClose() {
        assertTrue(app.waitFor { app.mediation.mediation.isInterstitialAvailable(false) })
        val before = app.count("onInterstitialAdHidden")

        assertTrue(app.mediation.mediation.showInterstitial())

        assertTrue(app.waitFor { app.count("onInterstitialAdHidden") > before })
        assertTrue(app.has("onInterstitialAdDisplayed"))
        // The next one is loaded at once.
        assertTrue(app.waitFor { app.mediation.mediation.isInterstitialAvailable(false) })
    }

    @Test
    fun rewardedVideoGrantsItsRewardWhenClosed() {
        assertTrue(app.waitFor { app.mediation.mediation.isRewardedVideoAvailable(false) })

        assertTrue(app.mediation.mediation.showRewardedVideo())

        assertTrue(app.waitFor { app.has("onRewardedVideoAdHidden[true") })
        assertTrue(app.has("onRewardedVideoAdDisplayed"))
    }

    @Test
    fun bannerShowsAtTheBottomOfTheGameScreenAndHides() {
        assertTrue(app.mediation.mediation.showBanner())
        assertTrue(app.waitFor { banner()?.visibility == View.VISIBLE })
        assertTrue(app.waitFor { app.has("onBannerAdLoaded") })

        assertTrue(app.mediation.mediation.hideBanner())
        assertTrue(app.waitFor { banner()?.visibility == View.GONE })
    }

    @Test
    fun consentGrantedAndRevokedReachesMax() {
        app.mediation.mediation.revokeConsent()
        assertTrue(app.waitFor { !AppLovinPrivacySettings.hasUserConsent() })
        assertFalse(app.mediation.mediation.consentStatus)

        app.mediation.mediation.grantConsent()
        assertTrue(app.waitFor { AppLovinPrivacySettings.hasUserConsent() })
        assertTrue(app.mediation.mediation.consentStatus)
    }

    @Test
    fun maxKnowsTheUserByTheGamesSyncId() {
        // The start passes no user id of the game's own, so MAX gets the sync id.
        assertEquals("sync-1", AppLovinSdk.getInstance(app.activity).settings.userIdentifier)
    }

    @Test
    fun impressionRevenueIsReportedToTheGameWithItsPlacement() {
        assertTrue(app.waitFor { app.mediation.mediation.isInterstitialAvailable(false) })
        assertTrue(app.mediation.mediation.showInterstitial())

        assertTrue(app.waitFor { app.has("onAdRevenuePaid[INTERSTITIAL, ") })
        val paid = synchronized(app.events) { app.events.last { it.startsWith("onAdRevenuePaid[INTERSTITIAL, ") } }
        // placement, ad unit id, ..., ad format, mediation source (1 = MAX)
        assertTrue(paid, paid.endsWith(", INTER, 1]"))
    }

    private fun banner(): MaxAdView? {
        val content = app.activity.findViewById<ViewGroup>(android.R.id.content)
        return (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<MaxAdView>().firstOrNull()
    }
}
