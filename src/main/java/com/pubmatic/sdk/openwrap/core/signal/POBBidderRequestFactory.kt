/*
 * Wraps an impression into a nullable POBRequest, with "NA" and 0 always supplied as
 * createInstance's two leading arguments.
 */
package com.pubmatic.sdk.openwrap.core.signal

import com.pubmatic.sdk.common.POBAdFormat
import com.pubmatic.sdk.openwrap.core.POBImpression
import com.pubmatic.sdk.openwrap.core.POBRequest

object POBBidderRequestFactory {
    @JvmStatic
    fun getRequest(
        placementType: POBAdFormat, impression: POBImpression
    ): POBRequest? {
        return POBRequest.createInstance(
            "NA", 0, placementType, impression
        )
    }
}
