package com.welsavel.ignite.cl.aidl.internal.models

import com.welsavel.ignite.cl.aidl.client.models.Version

/**
 * The service's version reply, read to set up the endpoints.
 */
class AIDLVersion(val features: List<Version.Feature>?)
