/*
 * Logs a version() request, then returns the wrapper's version, or null when no wrapper is set.
 */
package app.forceclose.host

class VersionQueryTask(
    val connection: ServiceClient,
) : () -> String? {
    override fun invoke(): String? {
        connection.logger?.log("[Ignite Svc Cxn API] version()", 2)
        return connection.serviceWrapper?.version()
    }
}
