package app.forceclose.host

/**
 * Deferred log call. The remote signature takes message first, then level.
 */
class ServiceCallIntArg(
    val client: RemoteServiceClient,
    val level: Int,
    val message: String?,
) : () -> Unit {
    override fun invoke() {
        client.binder.log(message, level)
    }
}
