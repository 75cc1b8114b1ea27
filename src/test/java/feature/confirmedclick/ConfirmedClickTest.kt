package feature.confirmedclick

import admon.mediation.MediationDatabase
import app.cash.sqldelight.driver.android.AndroidSqliteDriver
import `in`.mellavo.crossword.go.AdSwitches
import `in`.mellavo.crossword.go.DartSide
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File
import java.util.Calendar
import `in`.mellavo.crossword.go.DartSide.gameFile
import `in`.mellavo.crossword.go.DartSide.waitFor

/**
 * Confirmed click from the app's start, switched on in the game's ad settings (off for this game):
 * a player whose banners were clicked more often than the network's threshold in the last days
 * gets AppLovin's banner behind an unclickable overlay, and the game hears of it.
 * The SDK is process-wide: this class runs in a sandbox of its own.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["admon2test.confirmedclick"])
class ConfirmedClickTest {
    private val app = RuntimeEnvironment.getApplication()
    private var dartSide: DartSide? = null

    @Test
    fun aBannerClickedTooOftenIsShownUnclickable() {
        // Banner variant 0: from day 0, at least 10 banner impressions in 7 days, AppLovin's
        // click-through threshold 2 %, overlay on, no alternate unit, every session tracked.
        gameFile("39-prod-PSRuntime.json", JSONObject().put("r",
            "admon_confirmed_click_set1,0:0_0:10@7:apl_2.0:1:0:1;admon_confirmed_click_set2,99:0_0:10@7:apl_2.0:1:0:1").toString())
        // Yesterday: 100 banner impressions, 5 clicked (5 %).
        history(impressions = 100, clicks = 5)
        AdSwitches.turnOn(AdSwitches.CONFIRMED_CLICK)

        val dart = DartSide.startAds()
        dartSide = dart
        assertTrue(waitFor { tracked("ad_tracking_max:confirmed_click:session_start:5.0:") })

        dart.call("adsManager", "action", "showBanner")
        assertTrue(waitFor { tracked("ad_tracking_max:confirmed_click:bn_unclickable:5.0:100:") })
    }

    private fun tracked(prefix: String) = dartSide!!.messages("psUtil", "tracking").any { it.optString("data").startsWith(prefix) }

    /** The banner impressions and clicks of yesterday in the ad SDK's history. */
    private fun history(impressions: Int, clicks: Int) {
        val yesterday = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
            add(Calendar.DAY_OF_YEAR, -1)
        }.timeInMillis / 1000
        val db = AndroidSqliteDriver(MediationDatabase.Schema, app, "admonData.db")
        db.execute(null, "INSERT INTO AggregatedImpressionData (midNightTimeStamp, adType, gamePlacement, mediationSource," +
            " adUnitName, revenueSum, countOfImpressions, clicks) VALUES ($yesterday, 2, 2, 1, 'BANNER', 0.1, $impressions, $clicks)", 0)
        db.close()
    }
}
