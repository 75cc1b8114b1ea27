/*
 * Holds the state the connection actions share. The logger and connection go to the base class,
 * the context and callback are held weakly, and the client id, secret and current session are kept
 * here.
 */
package ignite.connection

import android.content.Context
import android.os.Bundle
import app.forceclose.host.RemoteServiceClient
import app.install2.IgniteServiceBase
import app.service.IgniteServiceApi
import com.welsavel.ignite.cl.aidl.connection.IConnection
import com.welsavel.ignite.cl.aidl.client.models.Session
import logger.LoggerEndpoint
import java.lang.ref.WeakReference

class IgniteClient(
    logger: LoggerEndpoint?,
    connection: RemoteServiceClient?,
    private val context: WeakReference<Context>,
    private val connectionCallback: WeakReference<IConnection>,
    private val clientId: String?,
    val clientSecret: String
) : IgniteServiceBase(connection, logger) {
    /**
     * Only setSession and clearSession change it; hasSession reports whether one is stored.
     */
    var session: Session? = null
        private set
    public fun getService(): IgniteServiceApi? {
        return connection
    }
    public fun getClientId() = clientId
    public fun getContext() = context
    public fun getConnectionCallback() = connectionCallback
    public fun setSession(session: Session) {
        this.session = session
    }
    public fun hasSession() = session != null
    public fun clearSession() {
        session = null
    }
    /**
     * Writes the SDK version under a fixed key into the given bundle and returns that same bundle,
     * so the call can be nested inside another call.
     */
    internal fun addSdkVersion(metadata: Bundle): Bundle {
        metadata.putString(
            "com.welsavel.ignite.service.extras.SDK_VERSION_NAME",
            "4.1.3",
        )
        return metadata
    }
}
