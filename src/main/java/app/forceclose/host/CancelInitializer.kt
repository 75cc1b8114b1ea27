package app.forceclose.host

import app.session.CancelBuilder
import app.entries.ServiceEntry
import app.entries.CancelEntry

internal class CancelInitializer(
    sessionFactory: FeatureResponseFeature,
    private val entries: ArrayList<ServiceEntry>?,
    private val serviceWrapper: FeatureResponseHandler
) : Function1<CancelBuilder, Unit> {
    override fun invoke(builder: CancelBuilder) {
        builder.clientVersion = 1
        builder.serviceVersion = entries?.firstOrNull { entry -> entry is CancelEntry }?.version ?: 0
        builder.service = serviceWrapper
    }
}
