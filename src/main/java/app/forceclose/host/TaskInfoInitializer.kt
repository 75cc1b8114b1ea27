/*
 * Fills a TaskInfoConfig when invoked: major is fixed at 1, minor is the first TaskInfoFeature
 * entry's versionCode or 0 if the list is null or lacks one, and the handler is the shared service
 * client.
 */
package app.forceclose.host

import config.TaskInfoConfig
import feature.FeatureEntry
import feature.TaskInfoFeature

internal class TaskInfoInitializer(
    parser: VersionResponseParser,
    private val entries: ArrayList<FeatureEntry>?,
    private val serviceWrapper: RemoteServiceClient
) : Function1<TaskInfoConfig, Unit> {
    override fun invoke(builder: TaskInfoConfig) {
        builder.major = 1
        builder.minor = entries?.firstOrNull { entry -> entry is TaskInfoFeature }?.versionCode ?: 0
        builder.handler = serviceWrapper
    }
}
