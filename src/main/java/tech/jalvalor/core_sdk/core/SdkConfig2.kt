/*
 * Declares a serializable configuration record of string fields plus a nested list of SdkConfig3
 * entries, which kotlinx.serialization encodes and decodes as one unit.
 */
package tech.jalvalor.core_sdk.core

import kotlinx.serialization.Serializable
import androidx.annotation.Keep

/**
 * No property has a default value, so decoding fails if any key is absent, items included.
 */
@Serializable
@Keep
data class SdkConfig2(
    val name: String,
    val items: List<SdkConfig3>,
    val url: String,
    val key: String,
    val token: String,
    val region: String,
    val locale: String,
    val version: String,
    val platform: String,
    val appId: String,
    val bundleId: String,
    val sdkName: String,
    val sdkVersion: String,
    val adUnit: String,
    val host: String,
    val path: String,
    val callback: String,
    val referrer: String,
    val session: String,
    val timestamp: String,
    val signature: String,
    val extras: String
)
