/*
 * Fills a LoggerConfig when invoked: major is fixed at 1, minor is the first LoggerFeature entry's
 * versionCode or 0 if the list is null or lacks one, and the handler is the shared service client.
 */
package app.forceclose.host

import config.LoggerConfig
import feature.FeatureEntry
import feature.LoggerFeature

internal class LoggerInitializer(
    parser: VersionResponseParser,
    private val entries: ArrayList<FeatureEntry>?,
    private val serviceWrapper: RemoteServiceClient
) : Function1<LoggerConfig, Unit> {
    override fun invoke(builder: LoggerConfig) {
        builder.major = 1
        builder.minor = entries?.firstOrNull { entry -> entry is LoggerFeature }?.versionCode ?: 0
        builder.handler = serviceWrapper
    }
}
