package com.evtavio.sdk

/**
 * Evtavio SDK Configuration
 */
class EvtavioConfig private constructor(
    /**
     * Force Test Ads - use only for testing purposes
     */
    val forceTestAds: Boolean?,

    /**
     * Send Geo Location
     */
    val sendGeoLocation: Boolean?,

    /**
     * Send Advertising Id
     */
    val sendAdvertisingId: Boolean?,

    /**
     * Send Android ID as a fallback for the Advertising Id
     */
    val sendAndroidIdAsAFallback: Boolean?,

    /**
     * Don't send any device identifier for Non-Consented Users
     */
    val doNotSendAnyDeviceIdsForNonConsentedUsers: Boolean?,

    /**
     * Only send Contextual Signals
     */
    val onlySendContextualSignals: Boolean?,

    /**
     * Send Consent Strings if exists
     */
    val sendConsentStrings: Boolean?
) {

    /**
     * Every option starts as null, so an option never set stays null in the built config rather
     * than false.
     */
    class Builder {
        private var forceTestAds: Boolean? = null
        private var sendGeoLocation: Boolean? = null
        private var sendAdvertisingId: Boolean? = null
        private var sendAndroidIdAsAFallback: Boolean? = null
        private var doNotSendAnyDeviceIdsForNonConsentedUsers: Boolean? = null
        private var onlySendContextualSignals: Boolean? = null
        private var sendConsentStrings: Boolean? = null

        /**
         * Each setter returns this builder through apply, so calls can be chained before build().
         */
        fun forceTestAds(value: Boolean) = apply { forceTestAds = value }
        fun sendGeoLocation(value: Boolean) = apply { sendGeoLocation = value }
        fun sendAdvertisingId(value: Boolean) = apply { sendAdvertisingId = value }
        fun sendAndroidIdAsAFallback(value: Boolean) =
            apply { sendAndroidIdAsAFallback = value }

        fun doNotSendAnyDeviceIdsForNonConsentedUsers(value: Boolean) =
            apply { doNotSendAnyDeviceIdsForNonConsentedUsers = value }

        fun onlySendContextualSignals(value: Boolean) =
            apply { onlySendContextualSignals = value }

        fun sendConsentStrings(value: Boolean) = apply { sendConsentStrings = value }

        /**
         * Copies the fields as they are: no defaults are filled in and no flag combination is
         * checked.
         */
        fun build() = EvtavioConfig(
            forceTestAds = forceTestAds,
            sendGeoLocation = sendGeoLocation,
            sendAdvertisingId = sendAdvertisingId,
            sendAndroidIdAsAFallback = sendAndroidIdAsAFallback,
            doNotSendAnyDeviceIdsForNonConsentedUsers = doNotSendAnyDeviceIdsForNonConsentedUsers,
            onlySendContextualSignals = onlySendContextualSignals,
            sendConsentStrings = sendConsentStrings
        )
    }
}
