package app.forceclose.host

import app.session.ApplicationDetailsBuilder
import app.entries.ServiceEntry
import app.entries.ApplicationDetailsEntry

internal class ApplicationDetailsInitializer(
    sessionFactory: FeatureResponseFeature,
    private val entries: ArrayList<ServiceEntry>?,
    private val serviceWrapper: FeatureResponseHandler
) : Function1<ApplicationDetailsBuilder, Unit> {
    override fun invoke(builder: ApplicationDetailsBuilder) {
        builder.clientVersion = 2
        builder.serviceVersion = entries?.firstOrNull { entry -> entry is ApplicationDetailsEntry }?.version ?: 0
        builder.service = serviceWrapper
    }
}
