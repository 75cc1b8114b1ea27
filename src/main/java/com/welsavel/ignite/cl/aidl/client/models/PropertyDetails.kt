package com.welsavel.ignite.cl.aidl.client.models

/**
 * A property's value, valid until expiration (epoch seconds).
 */
class PropertyDetails(
    val propertyName: String,
    val value: String?,
    val expiration: Long,
)
