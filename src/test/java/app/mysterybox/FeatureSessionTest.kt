package app.mysterybox

import admon.mediation.AdmonMediation
import app.admon.identity.AdmonStore
import `in`.mellavo.crossword.go.AdSwitches
import `in`.mellavo.crossword.go.DartSide
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import `in`.mellavo.crossword.go.DartSide.gameFile
import `in`.mellavo.crossword.go.DartSide.waitFor

/**
 * Jobs 19 and 20 from the app's start, with the mystery box, word master and no-ads pricing
 * switched on (this game's settings leave them off) and the user in their variants: the ad SDK's
 * start builds the mystery box's day (Dart hears its eligibility with the daily grant limit) and
 * the session JSON that the SDK hands its listener carries the word master tiles and the no-ads
 * packs. The mystery box session and the session JSON go to AdmonBridge's listeners
 * (onMysteryBoxSessionUpdated, onInitialized), which pass nothing on to Dart: those are checked
 * in the SDK. The SDK is process-wide: this class runs in a sandbox of its own.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["networkstest.features"])
class FeatureSessionTest {
    @Test
    fun featuresReachTheGame() {
        // What Dart saved for the game: the three features' runtimes and the user's variants.
        gameFile("39-prod-PSRuntime.json", JSONObject().put("r", listOf(
            "admon_w2e_mystery_box_var1_non_payer,0:1_5:100_500:3_2:1_2:0.5:0.1_0.2:1_2:2:360:1:1:-1:1:2:180",
            "admon_word_master_var1,0_0:0_0:0_0:0^0:5_9^3_7:4^8:6^2",
            "admon_no_ads_pricing_set_1,2_1:7_30:100_300:0.99_2.99:1_0").joinToString(";")).toString())
        gameFile("39-prod-PSUserExperiment.json", """{"arr":[{"expName":"admon_w2e_mystery_box","chosenVariant":"1"},
            {"expName":"admon_word_master","chosenVariant":"1"},{"expName":"admon_no_ads_pricing","chosenVariant":"1"}]}""")
        AdSwitches.turnOn(AdSwitches.MYSTERY_BOX, AdSwitches.WORD_MASTER, AdSwitches.NO_ADS_PRICING)

        val dart = DartSide.startAds()

        // Job 19: the user is eligible (2 grants a day, 6 h cooldown) and today's box is saved with
        // no video watched, no grant yet and a reward waiting; its session is pushed right after.
        assertTrue(dart.texts.toString(), waitFor { dart.messages("psUtil", "tracking").any {
            it.optString("data").startsWith("ad_tracking_max:admon_w2e_mystery_box:is_eligible::true:2@360:") } })
        val box = AdmonStore.getInstance().getPrimitiveSettings().getStringOrNull("MYSTERY_BOX_DATA_STORE")!!.split(":")
        assertEquals(listOf("0", "0"), box.subList(2, 4))
        assertTrue(box[6].toInt() > 0)

        // Job 20: the session JSON carries the word master tiles and the no-ads packs.
        val session = Json.parseToJsonElement(AdmonMediation.instance.getSessionDataJson()).jsonObject
        val zenteNor = session["zenteNor"]!!.jsonObject
        assertEquals(listOf("1", "2"), zenteNor["napp"]!!.jsonArray.map { it.jsonPrimitive.content })
        assertEquals(listOf("30", "7"), zenteNor["napd"]!!.jsonArray.map { it.jsonPrimitive.content })
        val tallaRa = session["tallaRaWithAds"]!!.jsonObject
        assertEquals(listOf("3", "7"), tallaRa["gtn"]!!.jsonArray.map { it.jsonPrimitive.content })
        assertEquals(listOf("2"), tallaRa["attn"]!!.jsonArray.map { it.jsonPrimitive.content })
    }
}
