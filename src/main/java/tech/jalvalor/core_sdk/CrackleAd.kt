package tech.jalvalor.core_sdk

import androidx.annotation.Keep

/**
 * What a loaded ad is worth (eCPM) and its size in dp; 0 by 0 for full-screen and native ads.
 */
@Keep
data class CrackleAd(val eCpm: Double, var width: Int, var height: Int)
