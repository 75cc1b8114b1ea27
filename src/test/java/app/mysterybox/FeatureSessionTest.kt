package app.mysterybox

import admon.mediation.AdmonMediation
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import listeners.FeatureListeners
import networks.NetworksTestSettings
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Jobs 19 and 20: with their switches on, FeatureController starts the mystery box, which sends
 * its session to the game, and word master / no-ads pricing add their keys to the session JSON.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["networkstest.features"])
class FeatureSessionTest {
    @Test
    fun featuresReachTheGame() {
        val settings = NetworksTestSettings(
            runtimes = mapOf(
                "admon_w2e_mystery_box_var1_non_payer" to "0:1_5:100_500:3_2:1_2:0.5:0.1_0.2:1_2:2:360:1:1:-1:1:2:180",
                "admon_word_master_var1" to "0_0:0_0:0_0:0^0:5_9^3_7:4^8:6^2",
                "admon_no_ads_pricing_set_1" to "2_1:7_30:100_300:0.99_2.99:1_0",
            ),
            variants = mapOf("admon_w2e_mystery_box" to 1, "admon_word_master" to 1, "admon_no_ads_pricing" to 1),
            features = setOf("mysteryBox", "tallaRa", "zenteNor"),
        )
        NetworksTestSettings.install(settings)
        val sessions = mutableListOf<String>()
        AdmonMediation.instance.featureListeners = object : FeatureListeners {
            override fun showScreenTransitionAdBreakScreen(timeLeft: Int, totalSec: Int, from: String) {}
            override fun showAdOnInactivityToaster(viewsPerDay: Int, currentViews: Int) {}
            override fun rvCoolDownPayersData(heading: String) {}
            override fun ralbeNorData(heading: String) {}
            override fun onMysteryBoxSessionUpdated(session: String) { sessions.add(session) }
        }
        AdmonMediation.instance.applicationData.initialize()
        val features = AdmonMediation.instance.featureController
        runBlocking { features.initialize() }

        // Job 19: the mystery box session went to the game.
        assertEquals(1, sessions.size)
        val box = JSONObject(sessions[0])
        assertTrue(box.getBoolean("isEligible"))
        assertEquals(2, box.getInt("dailyGrantLimit"))
        assertEquals(0, box.getInt("rvWatchedProgress"))

        // Job 20: the session JSON carries the word master tiles and the no-ads packs.
        val session = features.getSessionData(JsonObject(emptyMap()))
        val zenteNor = session["zenteNor"]!!.jsonObject
        assertEquals(listOf("1", "2"), zenteNor["napp"]!!.jsonArray.map { it.jsonPrimitive.content })
        assertEquals(listOf("30", "7"), zenteNor["napd"]!!.jsonArray.map { it.jsonPrimitive.content })
        if (AdmonMediation.instance.applicationData.firstSessionOfTheDay) {
            val tallaRa = session["tallaRaWithAds"]!!.jsonObject
            assertEquals(listOf("3", "7"), tallaRa["gtn"]!!.jsonArray.map { it.jsonPrimitive.content })
            assertEquals(listOf("2"), tallaRa["attn"]!!.jsonArray.map { it.jsonPrimitive.content })
        }
        assertTrue(settings.exceptions.joinToString { it.toString() }, settings.exceptions.isEmpty())
    }
}
