/*
 * Fills an ApplicationsConfig when invoked: major is fixed at 1, minor comes from the feature
 * list, and the handler is set to the shared remote service client.
 */
package app.forceclose.host

import config.ApplicationsConfig
import feature.FeatureEntry
import feature.ApplicationsFeature

internal class ApplicationsInitializer(
    parser: VersionResponseParser,
    private val entries: ArrayList<FeatureEntry>?,
    private val serviceWrapper: RemoteServiceClient
) : Function1<ApplicationsConfig, Unit> {
    override fun invoke(builder: ApplicationsConfig) {
        builder.major = 1
        // A null list, or one with no ApplicationsFeature entry, yields minor 0.
        builder.minor = entries?.firstOrNull { entry -> entry is ApplicationsFeature }?.versionCode ?: 0
        builder.handler = serviceWrapper
    }
}
