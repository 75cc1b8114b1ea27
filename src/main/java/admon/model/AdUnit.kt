package admon.model

import kotlinx.serialization.Serializable

/**
 * An ad unit of a kind without its own fields, such as a skippable audio unit (type 8).
 */
@Serializable
class AdUnit : AdUnitData {
    constructor(
        name: String,
        mediationAdType: Int,
        interpretedAdType: Int,
        adUnitId: String,
        trackAdType: String,
        mediationSource: Int,
    ) : super(name, mediationAdType, interpretedAdType, adUnitId, trackAdType, mediationSource)
}
