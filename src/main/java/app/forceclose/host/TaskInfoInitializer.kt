package app.forceclose.host

import app.session.TaskInfoBuilder
import app.entries.ServiceEntry
import app.entries.TaskInfoEntry

internal class TaskInfoInitializer(
    sessionFactory: FeatureResponseFeature,
    private val entries: ArrayList<ServiceEntry>?,
    private val serviceWrapper: FeatureResponseHandler
) : Function1<TaskInfoBuilder, Unit> {
    override fun invoke(builder: TaskInfoBuilder) {
        builder.clientVersion = 1
        builder.serviceVersion = entries?.firstOrNull { entry -> entry is TaskInfoEntry }?.version ?: 0
        builder.service = serviceWrapper
    }
}
