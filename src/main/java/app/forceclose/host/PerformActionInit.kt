package app.forceclose.host

import config.PerformActionConfig
import feature.FeatureEntry
import feature.PerformActionFeature

/**
 * Fills the perform-action configuration: version 1, the version code of the
 * [PerformActionFeature] in [features] (0 if none) and the service client.
 */
class PerformActionInit(
    parser: VersionResponseParser,
    private val features: ArrayList<FeatureEntry>?,
    private val api: RemoteServiceClient
) : (PerformActionConfig) -> Unit {
    override fun invoke(builder: PerformActionConfig) {
        // The major version is fixed at 1, so whether the perform-action endpoint gets a handler
        // depends only on minor.
        builder.major = 1
        // A null list, or one with no PerformActionFeature, gives 0.
        builder.minor = features?.find { it is PerformActionFeature }?.versionCode ?: 0
        builder.handler = api
    }
}
