package com.welsavel.ignite.cl.aidl.client.models

/**
 * An app known to the Ignite service, by its numeric id, the URI of its apk file or its package
 * name; any of them may be unknown.
 */
class Application(
    val applicationId: Int? = null,
    val uri: String? = null,
    val packageName: String? = null,
)
