package app.uid

import admon.mediation.AdmonMediation
import com.applovin.sdk.AppLovinSdk
import `in`.mellavo.crossword.go.DartSide
import `in`.mellavo.crossword.go.DartSide.gameFile
import `in`.mellavo.crossword.go.DartSide.waitFor
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * UID2 from the app's start: with the player's email (the game's native data) and consent, the
 * start of the ad SDK makes a UID2 identity, and MAX's ad requests from then on carry its token.
 * The identity is made while MAX starts, so MAX's first loads may go out before it: the test waits
 * for Dart to hear that the token was assigned, then for the reload after Dart's interstitial.
 * The SDK is process-wide: this class runs in a sandbox of its own.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["admontest.uid"])
class UidIntegrationTest {

    @Test
    fun theTokenOfThePlayersEmailGoesToMax() {
        // What Dart saved for the game: the player's email, the UID2 runtimes and the user's variant.
        gameFile("cg_native_data.json", """{"userEmail":"Player.One@example.com"}""")
        gameFile("39-prod-PSRuntime.json", JSONObject().put("r",
            "admon_uid_integration_var1,al|im:1;admon_uid_integration_var2,al:0").toString())
        gameFile("39-prod-PSUserExperiment.json",
            """{"arr":[{"expName":"admon_uid_integration","chosenVariant":"1"}]}""")

        val dart = DartSide.startAds()

        assertTrue(waitFor { dart.messages("psUtil", "tracking").any {
            it.optString("data").startsWith("ad_tracking_id:uid:advertising_token::success") } })
        val token = AdmonMediation.getInstance().featureController.uidIntegration.getUidToken("al")
        assertTrue(token.isNotEmpty())

        assertTrue(waitFor { ads(dart, "isInterstitialAvailable", "isUserTriggered", false) == true })
        ads(dart, "showInterstitial")
        val settings = AppLovinSdk.getInstance(dart.controller.get()).settings
        assertTrue(waitFor { settings.extraParameters["uid2_token"] == token })
    }

    private fun ads(dart: DartSide, action: String, vararg args: Any): Any? = dart.call("adsManager", "action", action, *args)
}
