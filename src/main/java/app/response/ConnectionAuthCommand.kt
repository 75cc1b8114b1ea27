/*
 * Carries a ConnectionAuthCallback in a TimeProvider subtype that is visible only inside its
 * module.
 */
package app.response

import ignite.connection.ConnectionAuthCallback

internal class ConnectionAuthCommand(
    val connectionAuthCallback: ConnectionAuthCallback
) : TimeProvider()
