package app.forceclose.host

import app.session.InstallBuilder
import app.entries.ServiceEntry
import app.entries.InstallEntry

internal class InstallInitializer(
    sessionFactory: FeatureResponseFeature,
    private val entries: ArrayList<ServiceEntry>?,
    private val serviceWrapper: FeatureResponseHandler
) : Function1<InstallBuilder, Unit> {
    override fun invoke(builder: InstallBuilder) {
        builder.clientVersion = 2
        builder.serviceVersion = entries?.firstOrNull { entry -> entry is InstallEntry }?.version ?: 0
        builder.service = serviceWrapper
    }
}
