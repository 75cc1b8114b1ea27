package app.data

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

/**
 * The ad SDK's state kept across sessions ("<gid>-applicationData.json", "<gid>-mediationData.json").
 */
class PersistedAdDataTest {

    @Test
    fun aSavedSessionBecomesTheNextSessionsPreviousCounters() {
        val session = SessionData()
        session.adDataField.sessionRVWatched = 3
        session.adDataField.sessionRVCapHit = 1
        session.adDataField.sessionCoinGranted = 150
        session.adDataField.lastAdViewName = "interstitials"
        session.crashDataField.currentPhase = 2

        val next = SessionData()
        next.parseJson(Json.parseToJsonElement(session.toJson().toString()).jsonObject)

        assertEquals(3, next.adDataField.prevSessionRVWatched)
        assertEquals(1, next.adDataField.prevSessionRVCapHit)
        assertEquals(150, next.adDataField.prevSessionCoinGranted)
        assertEquals(0, next.adDataField.sessionRVWatched)
        assertEquals("interstitials", next.adDataField.lastAdViewName)
        assertEquals(2, next.crashDataField.currentPhase)
    }

    @Test
    fun unreadableValuesFallBackPerFieldAndMissingKeysKeepTheirValues() {
        val session = SessionData()
        session.calendarDay = 5
        session.parseJson(
            Json.parseToJsonElement("""{"capRVCount": "x", "bannerRequestTrackingFlag": null}""").jsonObject
        )
        assertEquals(5, session.calendarDay)
        assertEquals(0, session.adDataField.capRVCount)
        // An unreadable tracking flag reads as "not drawn yet", not as "off".
        assertEquals(-1, session.bannerTrackingField.bannerRequestTrackingFlag)
    }

    @Test
    fun remoteConfigRoundTripKeepsAdUnitsButNotTheSessionsUserConfig() {
        val config = RemoteConfig()
        config.parseJson(
            Json.parseToJsonElement(
                """{"bannerVariant": 2, "bannerUserType": "pc", "bannerAdUnit": ["BANNER", "BANNER_1"],
                   "appOpenPuzzleGap": 4, "dsModelFirstPayerPrediction": "n/a"}"""
            ).jsonObject
        )
        assertEquals(listOf("BANNER", "BANNER_1"), config.adUnitConfig.bannerAdUnit)
        assertEquals(-1.0, config.rvCoolDownPayersData.dsModelFirstPayerPrediction, 0.0)

        val saved = config.toJson()
        assertFalse(saved.containsKey("bannerVariant"))
        assertEquals(4, saved["appOpenPuzzleGap"]!!.jsonPrimitive.int)

        val reloaded = RemoteConfig()
        reloaded.parseJson(saved)
        assertEquals(listOf("BANNER", "BANNER_1"), reloaded.adUnitConfig.bannerAdUnit)
        assertEquals(0, reloaded.userConfig.bannerVariant)
        assertEquals("d", reloaded.userConfig.bannerUserType)
    }
}
