/*
 * Holds seven string fields as one serializable metadata record.
 */
package tech.jalvalor.core_sdk.core

import kotlinx.serialization.Serializable
import androidx.annotation.Keep

/**
 * Every field is required and non-null, so decoding rejects input that lacks any of them.
 */
@Serializable
@Keep
data class SdkMetadata(
    val id: String,
    val title: String,
    val type: String,
    val label: String,
    val source: String,
    val status: String,
    val note: String
)
