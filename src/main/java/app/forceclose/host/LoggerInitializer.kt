package app.forceclose.host

import app.session.LoggerBuilder
import app.entries.ServiceEntry
import app.entries.LoggerEntry

internal class LoggerInitializer(
    sessionFactory: FeatureResponseFeature,
    private val entries: ArrayList<ServiceEntry>?,
    private val serviceWrapper: FeatureResponseHandler
) : Function1<LoggerBuilder, Unit> {
    override fun invoke(builder: LoggerBuilder) {
        builder.clientVersion = 1
        builder.serviceVersion = entries?.firstOrNull { entry -> entry is LoggerEntry }?.version ?: 0
        builder.service = serviceWrapper
    }
}
