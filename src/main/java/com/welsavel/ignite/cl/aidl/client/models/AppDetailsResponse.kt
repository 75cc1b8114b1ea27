package com.welsavel.ignite.cl.aidl.client.models

/**
 * Details of one app: its summary or its metadata, as JSON text, depending on the requested
 * APP_DETAILS_TYPE.
 */
class AppDetailsResponse(
    val taskId: String?,
    val applicationSummary: String?,
    val applicationMetadata: ApplicationMetaData?,
) : Response() {
    var partnerMetaData: String? = null
}
