/*
 * Fills a PropertyConfig when invoked: major is fixed at 1, minor is the first PropertyFeature
 * entry's versionCode or 0 if the list is null or lacks one, and the handler is the shared service
 * client.
 */
package app.forceclose.host

import config.PropertyConfig
import feature.FeatureEntry
import feature.PropertyFeature

internal class PropertyInitializer(
    parser: VersionResponseParser,
    private val entries: ArrayList<FeatureEntry>?,
    private val serviceWrapper: RemoteServiceClient
) : Function1<PropertyConfig, Unit> {
    override fun invoke(builder: PropertyConfig) {
        builder.major = 1
        builder.minor = entries?.firstOrNull { entry -> entry is PropertyFeature }?.versionCode ?: 0
        builder.handler = serviceWrapper
    }
}
