package com.evtavio.sdk.data.enums

/**
 * Represents the reason that an ad request is failed
 */
enum class AdRequestResult {
    /**
     * Yet failure is not set for the request
     */
    UNKNOWN,

    /**
     * The request is finished
     */
    FINISHED,

    /**
     * There is currently no ad available for the request
     */
    NO_AD_AVAILABLE,

    /**
     * Frequency Cap of the Ad Unit is reached
     */
    FREQUENCY_CAP_REACHED,

    /**
     * Ad Unit is invalid
     */
    INVALID_AD_UNIT,

    /**
     * Ad Unit is not Found
     */
    AD_UNIT_NOT_FOUND,

    /**
     * The device volume is muted.
     */
    DEVICE_NOT_AUDIBLE,

    /**
     * The request is failed
     */
    FAILED,

    /**
     * The request is failed due to low volume when the ad is requested as skippable
     */
    SKIPPABLE_REQUEST_VOLUME_NOT_AUDIBLE
}
