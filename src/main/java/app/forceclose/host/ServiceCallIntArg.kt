package app.forceclose.host

/**
 * Deferred setLogLevel call. The remote signature takes key first, then value.
 */
class ServiceCallIntArg(
    val client: RemoteServiceClient,
    val value: Int,
    val key: String?,
) : () -> Unit {
    override fun invoke() {
        client.binder.setLogLevel(key, value)
    }
}
