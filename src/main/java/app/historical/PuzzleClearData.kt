/*
 * Holds one cleared puzzle's type, time and whether its interstitial was shown, as a serializable
 * record.
 */
package app.historical

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only isInterstitialShown is var; the type and time stay fixed once the record is built.
 */
@Serializable
@SerialName("in.mellavo.admon.feature.historicalClient.PuzzleClearData")
data class PuzzleClearData(val puzzleClearType: String, val puzzleClearTime: Long, var isInterstitialShown: Boolean)
