/*
 * A serializable record of one ad impression, where clicks and multiplier stay mutable so a stored
 * copy can be changed and multiplier defaults to 1.0.
 */
package app.historical

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("in.mellavo.admon.feature.historicalClient.ImpressionData")
data class ImpressionData(val adType: Long, val gamePlacement: Long,
                          val mediationSource: Long, val revenue: Double, val timeStamp: Long, var clicks: Long, val adUnitName: String, var multiplier: Double = 1.0)
