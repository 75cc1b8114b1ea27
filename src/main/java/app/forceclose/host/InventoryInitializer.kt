/*
 * Fills an InventoryConfig when invoked: major is fixed at 1, minor is the first InventoryFeature
 * entry's versionCode or 0 if the list is null or lacks one, and the handler is the shared service
 * client.
 */
package app.forceclose.host

import config.InventoryConfig
import feature.FeatureEntry
import feature.InventoryFeature

internal class InventoryInitializer(
    parser: VersionResponseParser,
    private val entries: ArrayList<FeatureEntry>?,
    private val serviceWrapper: RemoteServiceClient
) : Function1<InventoryConfig, Unit> {
    override fun invoke(builder: InventoryConfig) {
        builder.major = 1
        builder.minor = entries?.firstOrNull { entry -> entry is InventoryFeature }?.versionCode ?: 0
        builder.handler = serviceWrapper
    }
}
