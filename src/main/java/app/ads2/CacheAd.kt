/*
 * Value type that pairs a loaded ad object with its ssp, unit config, CrackleAd wrapper, optional
 * AdLoadConfig and expiryTime.
 */
package app.ads2

import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdLoadConfig

data class CacheAd(
    val ssp: String,
    val adUnitInfo: AdConfig2,
    val ad: Any,
    val expiryTime: Long,
    val crackleAd: CrackleAd,
    val inHouseInfo: AdLoadConfig?,
)
