package com.welsavel.ignite.cl.aidl.internal.models

/**
 * An analytics event broadcast to the service app.
 */
class AnalyticsEvent(
    val eventType: Int,
    val packageName: String,
    val clientId: String,
    val property: String?,
)
