/*
 * Fills an InstallConfig when invoked: major is fixed at 2, minor is the first InstallFeature
 * entry's versionCode or 0 if the list is null or lacks one, and the handler is the shared service
 * client.
 */
package app.forceclose.host

import config.InstallConfig
import feature.FeatureEntry
import feature.InstallFeature

internal class InstallInitializer(
    parser: VersionResponseParser,
    private val entries: ArrayList<FeatureEntry>?,
    private val serviceWrapper: RemoteServiceClient
) : Function1<InstallConfig, Unit> {
    override fun invoke(builder: InstallConfig) {
        builder.major = 2
        builder.minor = entries?.firstOrNull { entry -> entry is InstallFeature }?.versionCode ?: 0
        builder.handler = serviceWrapper
    }
}
