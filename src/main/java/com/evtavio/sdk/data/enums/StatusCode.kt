package com.evtavio.sdk.data.enums

/**
 * Defines the possible status codes for ad requests.
 * Each status code is associated with an HTTP status code.
 */
enum class StatusCode(val code: Int) {
    /**
     * Success status code indicating that the ad request was successful.
     */
    Ok(200),

    /**
     * Status code indicating that the resource was created.
     */
    Created(201),

    /**
     * Status code indicating that there is no ad available.
     */
    NoAdAvailable(204),

    /**
     * Status code indicating that the request is invalid.
     */
    InvalidRequest(400),

    /**
     * Status code indicating that the provided API key is incorrect.
     */
    IncorrectApiKey(401),

    /**
     * Status code indicating that the requested resource is not found.
     */
    NotFound(404),

    /**
     * Status code indicating that the frequency cap has been reached.
     */
    FrequencyReached(429),

    /**
     * Error status code indicating a server error.
     */
    ServerError(500);

    companion object {
        /**
         * Converts an integer status code to the corresponding enum value.
         *
         * @param code The integer status code.
         * @return The corresponding enum value, or null if no match is found.
         */
        fun fromCode(code: Int): StatusCode? {
            // Codes that are not listed give null, e.g. fromCode(503). values() copies the array
            // on each call. If two entries shared a code, the earlier one would win.
            return StatusCode.values().find { it.code == code }
        }
    }
}
