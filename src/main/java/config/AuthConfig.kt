package config

import android.content.Context
import app.forceclose.host.ServiceClient

/**
 * The auth endpoint's version, with the context and the client credentials it authorises with.
 */
class AuthConfig : EndpointConfig() {
    lateinit var context: Context
    lateinit var connectCallback: ServiceClient
    var clientId: String? = null
    lateinit var clientSecret: String
}
