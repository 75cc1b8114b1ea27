package app.historical

import admon.mediation.AdmonTestApp
import app.net2.AdUtils
import app.valderia.AdConfig2
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The ad SDK's history (the mediation database and its settings), filled by the ads and game
 * events of a session and asked by the features.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["admontest.historical"])
class HistoricalClientTest {

    @Test
    fun impressionsAndPuzzleClearsOfTheSessionAreInTheHistory() {
        val app = AdmonTestApp.start()
        val history = app.mediation.featureController.historicalClient
        val today = AdUtils.getLocalMidnightTimestamp()

        // A banner impression (ad type 2) goes to the impression, day and lifetime tables at once.
        app.mediation.mediation.showBanner()
        assertTrue(app.waitFor { runBlocking { history.getImpsCountLastNDays(2, today, today) } >= 1 })

        // A full-screen impression is stored once the ad is closed.
        assertTrue(app.waitFor { app.mediation.mediation.isInterstitialAvailable(false) })
        app.mediation.mediation.showInterstitial()
        assertTrue(app.waitFor { runBlocking { history.getRecordCountForAdType(1) } >= 1 })
        assertTrue(runBlocking { history.getImpsRevenueSumForAdType(1, 25) }.first >= 1)

        app.mediation.onAction("""{"action":"onPuzzleClear","puzzleType":"main","puzzleTime":42,"isFreshPuzzleClear":true}""")
        assertTrue(app.waitFor { runBlocking { history.getPuzzleClearDetailsLastNDays(today, today, "main") } == Pair(1L, 42L) })
    }

    @Test
    fun anAdUnitsRequestsLoadsAndFailedLoadsAreCountedPerDay() {
        val app = AdmonTestApp.start()
        val history = app.mediation.featureController.historicalClient
        repeat(3) { history.onAdRequest("VIDEO_9") }
        repeat(2) { history.onAdLoaded("VIDEO_9") }
        history.onAdLoadFailed("VIDEO_9")

        val today = AdUtils.getLocalMidnightTimestamp()
        val rows = history.repository!!.database.aggregatedAdUnitDataQueries
        assertTrue(app.waitFor {
            rows.getData("VIDEO_9", today).executeAsOneOrNull() == AdConfig2("VIDEO_9", 3, 2, 1, today)
        })
    }
}
