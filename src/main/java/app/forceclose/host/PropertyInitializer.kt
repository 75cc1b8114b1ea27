package app.forceclose.host

import app.session.PropertyBuilder
import app.entries.ServiceEntry
import app.entries.PropertyEntry

internal class PropertyInitializer(
    sessionFactory: FeatureResponseFeature,
    private val entries: ArrayList<ServiceEntry>?,
    private val serviceWrapper: FeatureResponseHandler
) : Function1<PropertyBuilder, Unit> {
    override fun invoke(builder: PropertyBuilder) {
        builder.clientVersion = 1
        builder.serviceVersion = entries?.firstOrNull { entry -> entry is PropertyEntry }?.version ?: 0
        builder.service = serviceWrapper
    }
}
