package com.welsavel.ignite.cl.aidl.client.models

/**
 * The service's version: the features it offers, each with its version code.
 */
class Version(val features: List<Feature>?) {
    class Feature(
        val type: String,
        val versionCode: Int,
        val description: String?,
    )
}
