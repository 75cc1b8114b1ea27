package ads.dalvavel

import ad.game.config.PlacementIdConfig
import admon.mediation.AdmonMediation
import ads.decision.DecisionMaker
import app.admon.identity.AdmonStore
import kotlinx.coroutines.runBlocking
import networks.NetworksTestSettings
import networks.NetworksTestSettings.Companion.idleUntil
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Job 16: with post-bid on, DalvaVel starts its networks and requests floored bids; a loaded bid
 * makes the post-bid interstitial unit available and it shows through the winning network.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["networkstest.dalvavel"])
class DalvaVelTest {
    @Test
    fun postBidInterstitialLoadsAndShows() {
        val settings = NetworksTestSettings(
            runtimes = mapOf(
                // min day 0, BidMachine (InMobi's ids in PlacementIdConfig are placeholders, not numbers), average over the last 25 imps, 15 s interval, all countries, multipliers, no delay
                "admon_pb_it_var1" to "0_0:bd:25:15:-1:1.1:1.0_1.05:0.9_0.95:0",
            ),
            variants = mapOf("admon_dalvavel" to 1),
            features = setOf("dalvaVel"),
            // The word game (39) has no post-bid placements in PlacementIdConfig; game 31 has them.
            game = 31,
        )
        NetworksTestSettings.install(settings)
        AdmonMediation.instance.applicationData.initialize()
        val store = AdmonStore.getInstance()
        val historical = AdmonMediation.instance.featureController.historicalClient
        historical.initialize(store.database, store.primitiveSettings)
        // The user's history: post-bid needs at least five interstitial impressions.
        for (i in 1..6) {
            historical.onImpressionReceived("INTERSTITIAL", 1, 1, 1, 0.002, 1.0)
            // The impression is kept until the ad's hide stores it (both run on the IO pool).
            assertTrue(idleUntil { historical.pendingImpression != null })
            historical.onAdHidden()
            assertTrue(idleUntil { runBlocking { historical.getImpsRevenueSumForAdType(1, 25).first } >= i })
            // Impressions are keyed by their second.
            idleUntil(1100) { false }
        }
        val manager = DalvaVelManager()
        runBlocking { manager.initialize(DecisionMaker.instance, historical) }
        assertTrue(manager.getIsInitialized())
        assertTrue(manager.isItEnabledForUser())

        assertTrue(idleUntil(60000) { manager.isAnyAdUnitAvailable(PlacementIdConfig.PB_INTERSTITIAL_AD_UNIT_NAME) })
        assertTrue(manager.showAnyAdUnitAvailable(PlacementIdConfig.PB_INTERSTITIAL_AD_UNIT_NAME))
        assertTrue(settings.exceptions.joinToString { it.toString() }, settings.exceptions.isEmpty())
    }
}
