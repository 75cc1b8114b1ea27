package admon.model

import kotlinx.serialization.Serializable

/**
 * A rewarded audio ad unit (type 7).
 */
@Serializable
class AdUnit3 : AdUnitData {
    constructor(
        name: String,
        mediationAdType: Int,
        interpretedAdType: Int,
        adUnitId: String,
        trackAdType: String,
        mediationSource: Int,
    ) : super(name, mediationAdType, interpretedAdType, adUnitId, trackAdType, mediationSource)
}
