package app.forceclose.host

import app.session.AuthBuilder
import app.entries.ServiceEntry
import app.entries.AuthEntry
import android.content.Context

internal class AuthInitializer(
    sessionFactory: FeatureResponseFeature,
    private val entries: ArrayList<ServiceEntry>?,
    private val serviceWrapper: FeatureResponseHandler,
    private val context: Context,
    private val clientHandler: ServiceClient,
    private val clientId: String,
    private val clientSecret: String
) : Function1<AuthBuilder, Unit> {
    override fun invoke(builder: AuthBuilder) {
        builder.clientVersion = 1
        builder.serviceVersion = entries?.firstOrNull { entry -> entry is AuthEntry }?.version ?: 0
        builder.service = serviceWrapper
        builder.context = context
        builder.client = clientHandler
        builder.clientId = clientId
        builder.clientSecret = clientSecret
    }
}
