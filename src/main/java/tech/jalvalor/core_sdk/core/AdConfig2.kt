/*
 * Defines one serializable configuration record whose properties are written and read under short
 * keys ("a" to "aq"), not under their property names. A decoded input that omits a key gets that
 * property's default value. The list defaults are synchronized wrappers: sspIds starts with twelve
 * entries, and retryDelays starts with twelve 10s. The settings, hours and discounts lists start
 * empty. The @Keep annotation stops code shrinking from removing the class.
 */
package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import java.util.Collections
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * AdConfig and AdUnitInfo below are aliases, not new types, so values of AdConfig, AdUnitInfo and
 * AdConfig2 are interchangeable and share one serializer, equals and copy.
 */
typealias AdConfig = AdConfig2
typealias AdUnitInfo = AdConfig2

/**
 * [AdConfig2] stores extra ad configuration data.
 */
@Keep
@Serializable
data class AdConfig2(
    @SerialName("a") val appId: String = "",
    @SerialName("b") val placementId: String = "",
    @SerialName("c") val adUnitId: String = "",
    @SerialName("d") val adFormat: String = "",
    @SerialName("e") val region: String = "",
    @SerialName("f") val minPrice: Double = 0.01,
    @SerialName("g") val sampleRate: Double = 0.2,
    @SerialName("h") val sspIds: List<String> = Collections.synchronizedList(mutableListOf("1", "3", "4", "5", "6", "7", "8", "9", "11", "12", "13", "15")),
    @SerialName("i") val retryDelays: List<Int> = Collections.synchronizedList(mutableListOf(10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10)),
    @SerialName("j") val timeoutMs: Int = 0,
    @SerialName("k") val maxRetries: Int = 0,
    @SerialName("l") val refreshInterval: Int = -1,
    @SerialName("m") val priority: Int = -1,
    @SerialName("n") val network: String = "",
    @SerialName("o") val limit: Int = 1,
    @SerialName("p") val ssp12Multiplier: Int = 1,
    @SerialName("q") val settings: List<Settings3> = Collections.synchronizedList(ArrayList()),
    @SerialName("r") val offset: Int = 0,
    @SerialName("s") val score: Int = 0,
    @SerialName("t") val adCount: Int = 1,
    @SerialName("u") val reuseAds: Boolean = false,
    @SerialName("v") val count: Int = 0,
    @SerialName("w") val visible: Boolean = true,
    @SerialName("x") val name: String = "",
    @SerialName("z") val depth: Int = 0,
    @SerialName("aa") val boostRatio: Double = 0.0,
    @SerialName("ab") val highThreshold: Double = 0.0,
    @SerialName("ac") val lowThreshold: Double = 0.0,
    @SerialName("ad") val ratioD: Double = 0.0,
    @SerialName("ae") val ratioE: Double = 0.0,
    @SerialName("af") val ssp2Id: String = "",
    @SerialName("ag") val ssp4Multiplier: Int = 1,
    @SerialName("ah") val ssp4Id: String = "",
    @SerialName("ai") val ssp6Multiplier: Int = 1,
    @SerialName("aj") val ssp7Id: String = "",
    @SerialName("ak") val ssp11Multiplier: Int = 1,
    @SerialName("al") val hours: List<Int> = Collections.synchronizedList(ArrayList()),
    @SerialName("am") val discounts: List<Double> = Collections.synchronizedList(ArrayList()),
    @SerialName("an") val ssp11Id: String = "",
    @SerialName("ao") val flags: Int = 0,
    @SerialName("ap") val ssp12Id: String = "",
    @SerialName("aq") val expiresAt: Long = 0L,
) {
    // The companion is declared with no members, and the serialization plugin places the generated
    // serializer() on it, so callers obtain the serializer as AdConfig2.serializer(), which also
    // works through either alias.
    companion object
}
