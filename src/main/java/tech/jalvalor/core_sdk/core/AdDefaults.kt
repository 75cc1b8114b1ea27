/*
 * Holds the SDK's built-in defaults: a DataStore accessor for stored AdUnitConfig data, a random
 * id generator, and a fallback SdkConfig listing one AdConfig per AdType label. Each function is
 * stateless apart from the DataStore delegate, which is scoped to the Context it extends.
 */
package tech.jalvalor.core_sdk.core

import android.content.Context

internal object AdDefaults {

    /**
     * The delegate is created by DataStoreContainer with the AdUnitConfig serializer and is
     * reachable outside this object only through getDataStore.
     */
    private val Context.dataStore by DataStoreContainer(serializer = AdUnitConfig.serializer())

    internal fun getDataStore(context: Context) = context.dataStore

    /**
     * Builds a 62-character alphabet of lowercase, uppercase and digits, then picks 10 characters
     * independently with Kotlin's random(), so the same character can appear more than once.
     */
    internal fun generateRandomId() = ('a'..'z')
        .plus(('A'..'Z'))
        .plus(('0'..'9'))
        .run { (1..10).map { random() }.joinToString("") }

    /**
     * Parameterized types such as AB, CB, AU and CU are built with zero arguments only to read
     * their label; several entries share the name DefaultBanner and differ only in appId and
     * placementId.
     */
    internal fun createDefaultAdUnits() =
        SdkConfig(segments = mutableListOf(
            AdConfig(appId = AdType.AO.label, name = "DefaultAppOpen", placementId = "/NETWORK_CODE/default/APO_9999_9999_1"),
            AdConfig(appId = AdType.Interstitial2.label, name = "DefaultInterstitial", placementId = "/NETWORK_CODE/default/INT_9999_9999_1"),
            AdConfig(appId = AdType.Rewarded2.label, name = "DefaultRewardedVideo", placementId = "/NETWORK_CODE/default/RWD_9999_9999_1"),
            AdConfig(appId = AdType.RI.label, name = "DefaultRewardedInterstitial", placementId = "/NETWORK_CODE/default/RWI_9999_9999_1"),
            AdConfig(appId = AdType.NativeAd2.label, name = "DefaultNative", placementId = "/NETWORK_CODE/default/NAT_0001_0001_1"),
            AdConfig(appId = AdType.Banner2().label, name = "DefaultBanner", placementId = "/NETWORK_CODE/default/BAN_0050_0320_1"),
            AdConfig(appId = AdType.LB().label, name = "DefaultBanner", placementId = "/NETWORK_CODE/default/BAN_0100_0320_1"),
            AdConfig(appId = AdType.RB.label, name = "DefaultBanner", placementId = "/NETWORK_CODE/default/BAN_0250_0300_1"),
            AdConfig(appId = AdType.LeB.label, name = "DefaultBanner", placementId = "/NETWORK_CODE/default/BAN_0090_0728_1"),
            AdConfig(appId = AdType.AB(0).label, name = "DefaultBanner", placementId = "/NETWORK_CODE/default/ADP_0001_0001_1"),
            AdConfig(appId = AdType.CB(0, 0).label, name = "DefaultBanner", placementId = "/NETWORK_CODE/default/CUS_0001_0001_1"),
            AdConfig(appId = AdType.Unified().label, name = "DefaultBanner", placementId = "/NETWORK_CODE/default/BAN_0050_0320_1"),
            AdConfig(appId = AdType.LU().label, name = "DefaultBanner", placementId = "/NETWORK_CODE/default/BAN_0100_0320_1"),
            AdConfig(appId = AdType.RU.label, name = "DefaultBanner", placementId = "/NETWORK_CODE/default/BAN_0250_0300_1"),
            AdConfig(appId = AdType.LeU.label, name = "DefaultBanner", placementId = "/NETWORK_CODE/default/BAN_0090_0728_1"),
            AdConfig(appId = AdType.AU(0).label, name = "DefaultBanner", placementId = "/NETWORK_CODE/default/ADP_0001_0001_1"),
            AdConfig(appId = AdType.CU(0, 0).label, name = "DefaultBanner", placementId = "/NETWORK_CODE/default/CUS_0001_0001_1")
        ))
}
