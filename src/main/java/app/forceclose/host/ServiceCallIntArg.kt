package app.forceclose.host

/**
 * Deferred setLogLevel call. The remote signature takes message first, then level.
 */
class ServiceCallIntArg(
    val client: RemoteServiceClient,
    val level: Int,
    val message: String?,
) : () -> Unit {
    override fun invoke() {
        client.binder.setLogLevel(message, level)
    }
}
