package admon.mediation

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import `in`.mellavo.crossword.go.DartSide
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

/**
 * The ad SDK's single-mediation (AppLovin MAX) path from the app's start: Dart's "adsManager" calls
 * reach AdmonBridge through CalraTro's channel, and what the SDK reports comes back to Dart as
 * "mediation" messages. The first session info starts the SDK. The SDK is process-wide: this class
 * runs in a sandbox of its own (a new process of the app).
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["admontest.game"])
class AdmonMediationTest {
    private lateinit var dart: DartSide

    @Before
    fun startTheGame() {
        dart = DartSide.start().ready()
        if (!AdmonMediation.getInstance().isInitialized) sdkActivity = dart.controller.get()
        ads("updateSessionInfo", "d", JSONObject().put("hasConsent", true).put("syncId", "sync-1")
            .put("trackingId", "tracking-1").put("userPuzzleNum", 12).toString())
        assertTrue(waitFor { AdmonMediation.getInstance().isInitialized })
    }

    @Test
    fun interstitialShowsAndDartHearsItOpenAndClose() {
        assertTrue(waitFor { ads("isInterstitialAvailable", "isUserTriggered", false) == true })

        assertEquals(true, ads("showInterstitial"))

        assertTrue(waitFor { dart.messages("mediation", "interstitialAdDismiss").isNotEmpty() })
        assertTrue(dart.messages("mediation", "interstitialAdView").isNotEmpty())
        // The next one is loaded at once.
        assertTrue(waitFor { ads("isInterstitialAvailable", "isUserTriggered", false) == true })
    }

    @Test
    fun anInterstitialThatFailsToLoadIsRequestedAgain() {
        assertTrue(waitFor { ads("isInterstitialAvailable", "isUserTriggered", false) == true })
        System.setProperty("applovin.nofill", "true")
        try {
            ads("showInterstitial")
            assertTrue(waitFor { dart.messages("mediation", "interstitialAdDismiss").isNotEmpty() })
            assertEquals(false, ads("isInterstitialAvailable", "isUserTriggered", false))
        } finally {
            System.clearProperty("applovin.nofill")
        }

        // Only the retry after the failed load brings the next one.
        assertTrue(waitFor { ads("isInterstitialAvailable", "isUserTriggered", false) == true })
    }

    @Test
    fun rewardedVideoGrantsItsRewardBeforeItsClose() {
        assertTrue(waitFor { ads("isRewardedVideoAvailable", "isUserTriggered", true) == true })

        assertEquals(true, ads("showRewardedVideo"))

        assertTrue(waitFor { dart.messages("mediation", "rewardedVideoClosed").isNotEmpty() })
        val actions = dart.messages.filter { it.optString("route") == "mediation" }.map { it.getString("action") }
        assertTrue(actions.toString(), actions.indexOf("grantVideoReward") in 0 until actions.indexOf("rewardedVideoClosed"))
        assertTrue(actions.contains("rewardedVideoAdView"))
    }

    @Test
    fun withBothVideosTakenTheRewardedVideoComesFromTheBackfillInterstitial() {
        assertTrue(waitFor { ads("isRewardedVideoAvailable", "isUserTriggered", true) == true })

        // Each show takes its unit's ad at once, before the next one loads: VIDEO_1, VIDEO_2, then RV_BACKFILL.
        val shown = (1..3).map { dart.send("adsManager", "action", "showRewardedVideo")[0] }

        assertEquals(listOf(true, true, true), shown)
        assertTrue(waitFor { revenue().any { it.getString("placement") == "RV_BACKFILL" } })
        assertTrue(waitFor { dart.messages("mediation", "grantVideoReward").size == 3 })
    }

    @Test
    fun bannerShowsOnTheGameScreenAndHides() {
        assertEquals(true, ads("showBanner"))
        assertTrue(waitFor { banner()?.visibility == View.VISIBLE })

        assertEquals(true, ads("hideBanner"))
        assertTrue(waitFor { banner()?.visibility == View.GONE })
    }

    @Test
    fun consentChosenInDartReachesMax() {
        ads("updateConsentFromDart", "optedOut", true, "optOutReason", "settings")
        assertTrue(waitFor { !AppLovinPrivacySettings.hasUserConsent() })
        assertEquals(false, ads("getCurrentMediationConsentStatus"))

        ads("grantConsent")
        assertTrue(waitFor { AppLovinPrivacySettings.hasUserConsent() })
        assertEquals(true, ads("getCurrentMediationConsentStatus"))
    }

    @Test
    fun maxKnowsThePlayerByTheSyncIdOfTheSessionInfo() {
        assertEquals("sync-1", AppLovinSdk.getInstance(ActivityHolder.instance.activity!!).settings.userIdentifier)
    }

    @Test
    fun impressionRevenueReachesDartWithItsPlacement() {
        assertTrue(waitFor { ads("isInterstitialAvailable", "isUserTriggered", false) == true })
        ads("showInterstitial")

        assertTrue(waitFor { revenue().any { it.getString("placement") == "INTERSTITIAL" } })
        val paid = revenue().first { it.getString("placement") == "INTERSTITIAL" }
        assertEquals("INTER", paid.getString("adFormat"))
        // 1 = AppLovin MAX
        assertEquals("1", paid.getString("mediationSource"))
    }

    @Test
    fun gameEventsFromDartReachTheSdksState() {
        ads("onScreenChange", "d", """{"action":"onScreenChange","currScreen":"daily_challenge","isPopup":false}""")
        ads("onPuzzleClear", "d", """{"action":"onPuzzleClear","puzzleType":"daily","puzzleTime":75}""")

        val data = AdmonMediation.getInstance().applicationData
        assertTrue(waitFor { data.screen == "daily_challenge" && data.puzzleType == "daily" })
    }

    @Test
    fun theTestingPopupOffersTheDebuggerAndTheAds() {
        assertTrue(waitFor { ads("isInterstitialAvailable", "isUserTriggered", false) == true })
        val before = dart.messages("mediation", "interstitialAdView").size

        ads("showTestingPopup")
        val popup = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(popup.isShowing)
        val items = popup.listView
        assertEquals("Show Debugger", items.adapter.getItem(0))
        items.performItemClick(items.getChildAt(1), 1, items.adapter.getItemId(1))

        assertTrue(waitFor { dart.messages("mediation", "interstitialAdView").size > before })
    }

    private companion object {
        lateinit var sdkActivity: Activity
    }

    private fun revenue() = dart.messages("mediation", "calculateAndUpdateAdRevenueFromImpressionMax")

    private fun ads(action: String, vararg args: Any): Any? = dart.call("adsManager", "action", action, *args)

    private fun waitFor(cond: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + 60000
        while (System.currentTimeMillis() < deadline) {
            if (cond()) return true
            DartSide.settle()
        }
        return cond()
    }

    private fun banner(): MaxAdView? {
        // The banner lives on the screen the SDK started with.
        val content = sdkActivity.findViewById<ViewGroup>(android.R.id.content)
        return (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<MaxAdView>().firstOrNull()
    }
}
