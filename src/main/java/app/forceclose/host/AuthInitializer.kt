/*
 * Fills an AuthConfig when invoked: major is fixed at 1, and minor is the versionCode of the first
 * AuthFeature entry, or 0 when the list is null or has none. It also sets the service handler, the
 * Android context, the connect callback and the client credentials.
 */
package app.forceclose.host

import config.AuthConfig
import feature.FeatureEntry
import feature.AuthFeature
import android.content.Context

internal class AuthInitializer(
    parser: VersionResponseParser,
    private val entries: ArrayList<FeatureEntry>?,
    private val serviceWrapper: RemoteServiceClient,
    private val context: Context,
    private val clientHandler: ServiceClient,
    private val clientId: String?,
    private val clientSecret: String
) : Function1<AuthConfig, Unit> {
    override fun invoke(builder: AuthConfig) {
        builder.major = 1
        builder.minor = entries?.firstOrNull { entry -> entry is AuthFeature }?.versionCode ?: 0
        builder.handler = serviceWrapper
        builder.context = context
        // The owning ServiceClient becomes the connect callback.
        builder.connectCallback = clientHandler
        builder.clientId = clientId
        builder.clientSecret = clientSecret
    }
}
