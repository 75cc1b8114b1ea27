/*
 * Gives the current time as an ISO offset date-time string, computed anew on every read.
 */
package com.evtavio.sdk.services.exceptionhandler

import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

internal class DefaultTimestampProvider : TimestampProvider {
    override val isoFormattedTimestamp: String
        get() = ZonedDateTime.now().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
}
