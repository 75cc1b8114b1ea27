package com.welsavel.ignite.cl.aidl.client.models

/**
 * The properties the service can be asked for, by their name.
 */
enum class PropertyType(val type: String) {
    DTID("onedtid"),
    UNKNOWN("unknown"),
}
