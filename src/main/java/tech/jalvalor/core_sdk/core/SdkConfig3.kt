package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serializable configuration record; each property is written under a short fixed key.
 */
@Serializable
@Keep
data class SdkConfig3(
    @SerialName("a")
    val appId: String,
    @SerialName("c")
    val appName: String,
    @SerialName("d")
    val appVersion: String,
    @SerialName("e")
    val deviceId: String,
    @SerialName("f")
    val sessionId: String,
    @SerialName("g")
    val userId: String,
    @SerialName("h")
    val locale: String,
    @SerialName("i")
    val timeZone: String,
    @SerialName("j")
    val osVersion: String,
    @SerialName("k")
    val sdkVersion: String,
    @SerialName("l")
    val placements: List<SdkMetadata>,
    @SerialName("m")
    val endpointUrl: String,
    @SerialName("n")
    val logUrl: String,
    @SerialName("o")
    val configUrl: String,
    @SerialName("p")
    val privacyUrl: String,
    @SerialName("q")
    val termsUrl: String,
    @SerialName("r")
    val bannerKey: String,
    @SerialName("s")
    val interstitialKey: String,
    @SerialName("t")
    val rewardedKey: String,
    @SerialName("u")
    val nativeKey: String,
    @SerialName("v")
    val appOpenKey: String,
    @SerialName("w")
    val mediationKey: String,
    @SerialName("y")
    val countryCode: String,
    @SerialName("z")
    val carrierName: String,
    @SerialName("aa")
    val manufacturer: String,
    @SerialName("ab")
    val model: String,
    @SerialName("ac")
    val brand: String,
    @SerialName("ad")
    val packageName: String,
    @SerialName("ae")
    val installSource: String,
    @SerialName("af")
    val advertisingId: String,
    @SerialName("ag")
    val consentString: String,
    @SerialName("ah")
    val gdprStatus: String,
    @SerialName("ai")
    val ccpaStatus: String,
    @SerialName("aj")
    val coppaStatus: String,
    @SerialName("ak")
    val testMode: String,
    @SerialName("al")
    val debugLevel: String,
    @SerialName("am")
    val buildType: String,
    @SerialName("an")
    val channel: String,
    @SerialName("ao")
    val region: String,
    @SerialName("ap")
    val signature: String
)
