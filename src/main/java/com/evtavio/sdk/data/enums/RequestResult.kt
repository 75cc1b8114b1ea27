package com.evtavio.sdk.data.enums

/**
 * Unlike StatusCode, entries carry no HTTP code. Timeout and JsonDecodeFailed have no StatusCode
 * entry of matching name, and Unknown differs from Failed.
 */
enum class RequestResult {
    /**
     * Request is finished and ad is available to be played
     */
    Success,

    /**
     * There is no ad available for the requested ad unit
     */
    NotAvailable,

    /**
     * Frequency Cap is reached for the user on the current ad place
     */
    FrequencyReached,

    /**
     * The api key is not valid
     */
    IncorrectApiKey,

    /**
     * The request failed
     */
    Failed,

    /**
     * Unknown result
     */
    Unknown,

    /**
     * Timeout is occurred for the request
     */
    Timeout,

    /**
     * Invalid parameters are sent to the api
     */
    InvalidBody,

    /**
     * Failed to parse the json data which is sent from the api
     */
    JsonDecodeFailed,

    /**
     * The ad unit is not found
     */
    NotFound
}
