/*
 * Response for an error report, carrying only its id string.
 */
package com.evtavio.sdk.data.responses

data class ErrorReportSuccessResponse(
    val id: String
)
