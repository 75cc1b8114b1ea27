/*
 * Holds a session data store and an interstitial-availability tracker. The suspend initialize call
 * sets up the store only when the interstitial ad surfacing feature is enabled. getSessionData
 * passes requests straight to the store.
 */
package app.session

import admon.mediation.AdmonMediation
import kotlinx.serialization.json.JsonObject
import sessionstore.SessionDataStore
import tracking.ItAvailableTracker

class SessionManager2()
{
    private val sessionStore = SessionDataStore()
    val itAvailableTracking = ItAvailableTracker()
    fun getSessionData(data: JsonObject): JsonObject {
        return sessionStore.getSessionData(data)
    }

    suspend fun initialize() {
        if (AdmonMediation.getInstance()
                .admonConfig
                .featureAdSurfacingInterstitialEnabled()
        ) sessionStore.initialize()
    }
}
