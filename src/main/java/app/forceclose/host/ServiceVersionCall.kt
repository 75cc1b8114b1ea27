/*
 * A deferred version query that RemoteServiceClient runs only after the binder answers its ping.
 */
package app.forceclose.host

class ServiceVersionCall(
    val client: RemoteServiceClient,
) : () -> String {
    override fun invoke(): String = client.binder.version()
}
