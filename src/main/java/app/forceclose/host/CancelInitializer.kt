/*
 * Fills a CancelConfig when invoked: major is fixed at 1, minor is the first CancelFeature entry's
 * versionCode or 0 if the list is null or lacks one, and the handler is the shared service client.
 */
package app.forceclose.host

import config.CancelConfig
import feature.FeatureEntry
import feature.CancelFeature

internal class CancelInitializer(
    parser: VersionResponseParser,
    private val entries: ArrayList<FeatureEntry>?,
    private val serviceWrapper: RemoteServiceClient
) : Function1<CancelConfig, Unit> {
    override fun invoke(builder: CancelConfig) {
        builder.major = 1
        builder.minor = entries?.firstOrNull { entry -> entry is CancelFeature }?.versionCode ?: 0
        builder.handler = serviceWrapper
    }
}
