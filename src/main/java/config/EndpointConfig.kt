package config

import app.forceclose.host.RemoteServiceClient

/**
 * The version of one endpoint: major is the client's, minor the service's (0 when the service
 * lacks the feature), handler the service it calls.
 */
abstract class EndpointConfig {
    var major: Int = 0
    var minor: Int = 0
    lateinit var handler: RemoteServiceClient
}
