package com.welsavel.ignite.cl.aidl.client.models

class PropertiesResponse(
    val propertyDetails: PropertyDetails,
    val type: PropertyType,
    val taskId: String? = null,
    val partnerMetadata: String? = null,
) : Response()
