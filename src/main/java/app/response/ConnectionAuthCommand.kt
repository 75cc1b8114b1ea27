package app.response

import ignite.connection.ConnectionAuthCallback

/**
 * Holds the callback for a connection authorisation step.
 */
class ConnectionAuthCommand(
    val connectionAuthCallback: ConnectionAuthCallback
) : TimeProvider()
