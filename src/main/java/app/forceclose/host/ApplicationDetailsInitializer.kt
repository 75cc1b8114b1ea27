/*
 * Fills an ApplicationDetailsConfig when invoked: major is fixed at 2, minor comes from the
 * feature list, and the handler is set to the shared remote service client.
 */
package app.forceclose.host

import config.ApplicationDetailsConfig
import feature.FeatureEntry
import feature.ApplicationDetailsFeature

internal class ApplicationDetailsInitializer(
    parser: VersionResponseParser,
    private val entries: ArrayList<FeatureEntry>?,
    private val serviceWrapper: RemoteServiceClient
) : Function1<ApplicationDetailsConfig, Unit> {
    override fun invoke(builder: ApplicationDetailsConfig) {
        builder.major = 2
        // A null list, or one with no ApplicationDetailsFeature entry, yields minor 0.
        builder.minor = entries?.firstOrNull { entry -> entry is ApplicationDetailsFeature }?.versionCode ?: 0
        builder.handler = serviceWrapper
    }
}
