package tech.jalvalor.core_sdk

import androidx.annotation.Keep

/**
 * Why a load or show failed: the network's or the SDK's code, and its message.
 */
@Keep
data class AdsError(val code: Int, val message: String)
