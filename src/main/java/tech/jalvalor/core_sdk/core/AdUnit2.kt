package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One per-placement record of an hour in the saveSDKAdUnitData upload.
 */
@Keep
@Serializable
data class AdUnit2(
    @SerialName("a") val packageName: String,
    @SerialName("b") val version: String,
    @SerialName("c") val deviceId: String,
    @SerialName("d") val userId: String,
    @SerialName("e") val ssp: String,
    @SerialName("f") val deviceHash: String,
    @SerialName("g") val date: String,
    @SerialName("h") val hour: String,
    @SerialName("i") val level: String,
    @SerialName("j") val adUnitIdAdmob: String,
    @SerialName("k") val requestAdmob: String,
    @SerialName("l") val impressionAdmob: String,
    @SerialName("m") val errorAdmob: String,
    @SerialName("n") val adUnitIdGoogleAdManager: String,
    @SerialName("o") val requestGoogleAdManager: String,
    @SerialName("p") val impressionGoogleAdManager: String,
    @SerialName("q") val errorGoogleAdManager: String,
    @SerialName("r") val adUnitIdApplovin: String,
    @SerialName("s") val requestApplovin: String,
    @SerialName("t") val impressionApplovin: String,
    @SerialName("u") val errorApplovin: String,
    @SerialName("v") val adUnitIdCrackle: String,
    @SerialName("w") val requestCrackle: String,
    @SerialName("x") val impressionCrackle: String,
    @SerialName("y") val errorCrackle: String
)
