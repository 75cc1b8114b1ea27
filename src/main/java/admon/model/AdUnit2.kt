package admon.model

import kotlinx.serialization.Serializable

/**
 * An app-open ad unit (type 4).
 */
@Serializable
class AdUnit2 : AdUnitData {
    constructor(
        name: String,
        mediationAdType: Int,
        interpretedAdType: Int,
        adUnitId: String,
        trackAdType: String,
        mediationSource: Int,
    ) : super(name, mediationAdType, interpretedAdType, adUnitId, trackAdType, mediationSource)
}
