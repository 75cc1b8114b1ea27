package tech.jalvalor.core_sdk.core

import tech.jalvalor.core_sdk.AdsError

/**
 * The SDK's own errors.
 */
object AdErrorFactory {
    @JvmField val internalError = AdsError(-1, "Internal Error")
    @JvmField val adNotExist = AdsError(-2, "Ad not exist")
    @JvmField val frequencyCappingReached = AdsError(-3, "Frequency capping reached")

    fun getInternalError() = internalError
}
