package app.forceclose.host

import app.session.InventoryBuilder
import app.entries.ServiceEntry
import app.entries.InventoryEntry

internal class InventoryInitializer(
    sessionFactory: FeatureResponseFeature,
    private val entries: ArrayList<ServiceEntry>?,
    private val serviceWrapper: FeatureResponseHandler
) : Function1<InventoryBuilder, Unit> {
    override fun invoke(builder: InventoryBuilder) {
        builder.clientVersion = 1
        builder.serviceVersion = entries?.firstOrNull { entry -> entry is InventoryEntry }?.version ?: 0
        builder.service = serviceWrapper
    }
}
