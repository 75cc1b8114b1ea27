package com.evtavio.sdk.repositories

import com.evtavio.sdk.data.responses.FrequencyCapConfig
import com.evtavio.sdk.data.responses.SessionAdUnitConfig
import com.evtavio.sdk.data.responses.SessionConfiguration
import com.evtavio.sdk.utility.SharedPreferencesUtility

/**
 * The current session: its id (kept for the process) and its configuration (kept in the SDK's
 * preferences, with defaults until a session arrives).
 */
class SessionRepository internal constructor(private val preferences: SharedPreferencesUtility) {
    @Volatile
    var sessionId: String = SESSION_ID_NOT_AVAILABLE

    val requestTimeout: Int get() = preferences.getRequestTimeout()
    val errorURL: String get() = preferences.getErrorURL()
    val trackingURL: String get() = preferences.getTrackingURL()
    val nonTrackingURL: String get() = preferences.getNonTrackingURL()
    val frequencyCap: FrequencyCapConfig get() = preferences.getFrequencyCap()
    internal val adUnits: List<SessionAdUnitConfig> get() = preferences.getAdUnits()

    internal fun updateConfiguration(configuration: SessionConfiguration) = preferences.setSessionConfiguration(configuration)

    fun revertToDefaultConfigurationForCriticalValues() = preferences.revertToDefaultConfigurationForCriticalValues()

    companion object {
        const val SESSION_ID_NOT_AVAILABLE = "SESSION_ID_NOT_AVAILABLE"
    }
}
