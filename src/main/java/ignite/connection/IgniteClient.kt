package ignite.connection

import android.content.Context
import android.os.Bundle
import app.forceclose.host.RemoteServiceClient
import app.install2.IgniteServiceBase
import app.service.IgniteServiceApi
import com.welsavel.ignite.cl.aidl.client.models.Session
import logging.Logger
import java.lang.ref.WeakReference

/**
 * Context and callback are held weakly, so every reader must handle them being cleared.
 */
internal class IgniteClient(
    logger: Logger?,
    connection: RemoteServiceClient?,
    private val context: WeakReference<Context>,
    private val connectionCallback: WeakReference<Config>,
    private val clientId: String?,
    private val clientSecret: String
) : IgniteServiceBase(connection, logger) {
    /**
     * Null until a session update arrives and again after clearSession; hasSession reports which.
     */
    private var session: Session? = null
    public fun getService(): IgniteServiceApi? {
        return connection
    }
    public fun getClientId() = clientId
    public fun getContext() = context
    public fun getConnectionCallback() = connectionCallback
    public fun getLogger() = logger
    public fun setSession(session: Session) {
        this.session = session
    }
    public fun hasSession() = session != null
    public fun clearSession() {
        session = null
    }
    /**
     * Mutates and returns the same bundle, overwriting any earlier version entry.
     */
    internal fun addSdkVersion(metadata: Bundle): Bundle {
        metadata.putString(
            "com.welsavel.ignite.service.extras.SDK_VERSION_NAME",
            "4.1.3",
        )
        return metadata
    }
}
