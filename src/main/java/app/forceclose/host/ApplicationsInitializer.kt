package app.forceclose.host

import app.session.ApplicationsBuilder
import app.entries.ServiceEntry
import app.entries.ApplicationsEntry

internal class ApplicationsInitializer(
    sessionFactory: FeatureResponseFeature,
    private val entries: ArrayList<ServiceEntry>?,
    private val serviceWrapper: FeatureResponseHandler
) : Function1<ApplicationsBuilder, Unit> {
    override fun invoke(builder: ApplicationsBuilder) {
        builder.clientVersion = 1
        builder.serviceVersion = entries?.firstOrNull { entry -> entry is ApplicationsEntry }?.version ?: 0
        builder.service = serviceWrapper
    }
}
