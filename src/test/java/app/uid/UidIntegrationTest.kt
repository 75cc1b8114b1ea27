package app.uid

import admon.mediation.AdmonTestApp
import com.applovin.sdk.AppLovinSdk
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * UID2: with the player's email and consent, the start of the ad SDK makes a UID2 identity and the
 * ad networks' requests carry its token.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["admontest.uid"])
class UidIntegrationTest {

    @Test
    fun theTokenOfThePlayersEmailGoesToMax() {
        val app = AdmonTestApp
        app.email = "Player.One@example.com"
        app.variants["admon_uid_integration"] = 1
        app.runtimes["admon_uid_integration_var1"] = "al|im:1"
        app.runtimes["admon_uid_integration_var2"] = "al:0"
        app.start()

        val settings = AppLovinSdk.getInstance(app.activity).settings
        assertTrue(app.waitFor { !settings.extraParameters["uid2_token"].isNullOrEmpty() })
        assertTrue(app.mediation.featureController.uidIntegration.getUidToken("al").isNotEmpty())
    }
}
