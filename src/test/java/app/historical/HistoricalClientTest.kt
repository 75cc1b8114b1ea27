package app.historical

import admon.mediation.AdmonMediation
import app.net2.AdUtils
import app.valderia.AdConfig2
import `in`.mellavo.crossword.go.DartSide
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import `in`.mellavo.crossword.go.DartSide.waitFor

/**
 * The ad SDK's history (the mediation database and its settings), from the app's start: filled by
 * the ads and game events of a session and asked by the features. The SDK is process-wide: this
 * class runs in a sandbox of its own.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["admontest.historical"])
class HistoricalClientTest {
    private lateinit var dart: DartSide

    @Before
    fun startTheGame() {
        dart = DartSide.startAds()
    }

    @Test
    fun impressionsAndPuzzleClearsOfTheSessionAreInTheHistory() {
        val history = AdmonMediation.getInstance().featureController.historicalClient
        val today = AdUtils.getLocalMidnightTimestamp()

        // A banner impression (ad type 2) goes to the impression, day and lifetime tables at once.
        ads("showBanner")
        assertTrue(waitFor { runBlocking { history.getImpsCountLastNDays(2, today, today) } >= 1 })

        // A full-screen impression is stored once the ad is closed.
        assertTrue(waitFor { ads("isInterstitialAvailable", "isUserTriggered", false) == true })
        ads("showInterstitial")
        assertTrue(waitFor { runBlocking { history.getRecordCountForAdType(1) } >= 1 })
        assertTrue(runBlocking { history.getImpsRevenueSumForAdType(1, 25) }.first >= 1)

        ads("onPuzzleClear", "d", """{"action":"onPuzzleClear","puzzleType":"main","puzzleTime":42,"isFreshPuzzleClear":true}""")
        assertTrue(waitFor { runBlocking { history.getPuzzleClearDetailsLastNDays(today, today, "main") } == Pair(1L, 42L) })
    }

    @Test
    fun trimmingOneAdTypesImpressionsKeepsTheOtherTypes() {
        val history = AdmonMediation.getInstance().featureController.historicalClient
        val repository = history.repository!!
        fun impression(adType: Long, timeStamp: Long) = ImpressionData(adType, 7, 2, 0.01, timeStamp, 0, "AD_$adType")

        // An interstitial (type 1) and a rewarded video (type 3) in the same second, then 101 more
        // interstitials: once type 1 holds more than 100 rows, its oldest goes before the next is stored.
        runBlocking {
            repository.updateImpressionLevelData(impression(1, 1_000))
            repository.updateImpressionLevelData(impression(3, 1_000))
            for (timeStamp in 1_001L..1_101L) repository.updateImpressionLevelData(impression(1, timeStamp))
        }

        val rows = repository.database.impressionLevelDataQueries
        assertEquals(101L, rows.getRecordCount(1, 7, 2).executeAsOne())
        assertEquals(1L, rows.getRecordCount(3, 7, 2).executeAsOne())
    }

    @Test
    fun anAdUnitsRequestsLoadsAndFailedLoadsAreCountedPerDay() {
        val history = AdmonMediation.getInstance().featureController.historicalClient
        repeat(3) { history.onAdRequest("VIDEO_9") }
        repeat(2) { history.onAdLoaded("VIDEO_9") }
        history.onAdLoadFailed("VIDEO_9")

        val today = AdUtils.getLocalMidnightTimestamp()
        val rows = history.repository!!.database.aggregatedAdUnitDataQueries
        assertTrue(waitFor {
            rows.getData("VIDEO_9", today).executeAsOneOrNull() == AdConfig2("VIDEO_9", 3, 2, 1, today)
        })
    }

    private fun ads(action: String, vararg args: Any): Any? = dart.call("adsManager", "action", action, *args)
}
