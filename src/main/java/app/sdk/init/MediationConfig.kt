package app.sdk.init

/**
 * The mediation that runs the SDK, as the publisher's adapter sets it; handed to the core script at
 * the SDK's start.
 */
internal class MediationConfig {
    var provider: String? = null
    var providerId: String? = null
    var providerVersion: String? = null
    var unityVersion: String? = null
}
