/*
 * Manages the client side of a bound Android service. connect resolves the service by intent
 * action, binds it and records each caller's IConnectionCallback. onServiceConnected wraps the
 * binder, parses the reported version into a ClientConfig, swaps in the endpoints that config
 * supplies and then starts authorization. The request methods hand work to CommandRunner using
 * whichever endpoint instances are current, so they act on default instances until a connection
 * succeeds. The callbacks, isBound and client are shared between connect, disconnect and the
 * service callbacks, and disconnect releases the binding only once the last callback is removed.
 */
package app.forceclose.host

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import app.analytics.AnalyticsBroadcaster
import app.applist.AppListCommand
import app.applist.AppListEndpoint
import app.applist.AppListParams
import app.details.AppDetailsConnection
import app.details.ApplicationDetailsTask
import app.details.Params as RequestParams
import app.errors.ConfigException
import app.install.InstallController
import app.install.InstallLambda
import app.install.InstallParams
import app.install2.CommandRunner
import app.inventory.InventoryEndpoint
import logger.LoggerEndpoint
import app.performaction.PerformActionEndpoint
import app.property.PropertyEndpoint
import app.resources.AppResourceStrings
import app.response.ConnectionAuthCommand
import app.response.HandlerFactory
import app.service.IgniteServiceApi
import app.service.IgniteServiceProxy
import config.ClientConfig
import app.taskcancel.TaskCancelEndpoint
import app.taskinfo.TaskInfoEndpoint
import com.welsavel.ignite.cl.aidl.client.callbacks.IConnectionCallback
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.connection.IConnection
import ignite.connection.AuthorizeAction
import ignite.connection.ConnectionAuthCallback
import ignite.connection.IgniteClient
import json.MainThread
import java.util.concurrent.CopyOnWriteArrayList

class ServiceClient(
    val context: Context,
    clientId: String,
    private val clientSecret: String
) : ServiceConnection, IConnection {
    /**
     * Set from the parsed config in onServiceConnected and nulled in onServiceDisconnected, so
     * every use except the one right after assignment goes through ?.
     */
    var logger: LoggerEndpoint? = null
    var serviceWrapper: RemoteServiceClient? = null
    /**
     * Holds every registered connection listener. The copy-on-write list makes forEach iterate
     * over a snapshot, so adds or removes made meanwhile don't throw
     * ConcurrentModificationException.
     */
    val callbacks: CopyOnWriteArrayList<IConnectionCallback> =
        CopyOnWriteArrayList<IConnectionCallback>()
    private val versionParser: VersionResponseParser = VersionResponseParser()
    /**
     * This field and the endpoint fields below start as default instances, and each is replaced by
     * the config's instance once the service connects.
     */
    private var appDetailsConnection: AppDetailsConnection = AppDetailsConnection()
    var propertyEndpoint: PropertyEndpoint = PropertyEndpoint()
    private var clientId: String
    private var installController: InstallController = InstallController()
    var inventoryEndpoint: InventoryEndpoint =
        InventoryEndpoint()
    private var appListEndpoint: AppListEndpoint =
        AppListEndpoint()
    var performActionEndpoint: PerformActionEndpoint =
        PerformActionEndpoint()
    var taskCancelEndpoint: TaskCancelEndpoint =
        TaskCancelEndpoint()
    var taskInfoEndpoint: TaskInfoEndpoint =
        TaskInfoEndpoint()

    /**
     * isConnected reads this. It stays null until a connection has been parsed successfully.
     */
    private var client: IgniteClient? = null

    /**
     * Records that bindService succeeded and no unbind has followed, so disconnect unbinds only a
     * registered connection; Android's unbindService throws IllegalArgumentException for one that
     * isn't registered.
     */
    private var isBound: Boolean = false

    init {

        // This runs after the field initializers above, and the local copy may be replaced by the
        // manifest value before it is stored in the field.
        var clientId = clientId
        val appInfo =
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        // Every construction overwrites hostPackage, so the last ServiceClient built decides its
        // value.
        hostPackage = context.packageName // Apps own package
        // An empty clientId argument means the value must come from the application's meta-data,
        // and a missing or empty entry aborts construction with ConfigException.
        if (clientId.isEmpty()) {
            // fetch it from Manifest
            val manifestClientId = appInfo.metaData?.getString("com.welsavel.ignite.aidl.CLIENT_ID")
            if (manifestClientId.isNullOrEmpty())
                throw ConfigException(context.getString(AppResourceStrings.missingClientIdMessage))
            // Store it
            clientId = manifestClientId
            // commit writes synchronously, so the id is persisted before the constructor returns.
            context.applicationContext
                .getSharedPreferences(
                    "SERVICE_LAYER_SHARED_PREF",
                    Context.MODE_PRIVATE
                )
                .edit()
                .putString("KEY_CLIENT_ID", manifestClientId)
                .commit()
        }
        this.clientId = clientId
    }

    /**
     * Runs VersionQueryTask through CommandRunner with the current logger, which is null before
     * the service connects.
     */
    fun readVersion(): String? = CommandRunner.runCommand(
        null, logger, VersionQueryTask(this)
    )

    fun fetchApplicationData(
        data: List<String>,
        callback: IResponseCallback? = null,
        metadata: Bundle,
        action: Bundle = Bundle()
    ) {
        // installController is read at call time, so a call made before onServiceConnected uses
        // the default instance.
        val controller = installController
        val params = InstallParams(callback, metadata, action, context, data)
        val connected = controller.igniteService?.hasSession() ?: false
        // InstallLambda receives the inverse of this flag. For example, 6 metadata entries make
        // exceedsMetadataLimit true and pass false, while 5 or fewer pass true.
        val exceedsMetadataLimit = metadata.size() > 5
        CommandRunner.runCommand(
            Unit,
            controller.logger,
            InstallLambda(controller, params, connected, !exceedsMetadataLimit)
        )
    }

    override fun connect(callback: IConnectionCallback) {
        logger?.log("[Ignite Svc Cxn API] connect($callback)")

        // A callback registered twice is stored once, but it still gets its own notification
        // below.
        if (!this.callbacks.contains(callback)) {
            logger?.log("[Ignite Svc Cxn API] $callback is a new one. Adding to the list of callbacks.")
            this.callbacks.add(callback)
        }

        // Binding starts only when no session exists; otherwise only this caller is told it is
        // connected.
        if (!isConnected()) {
            val serviceIntent = Intent("com.welsavel.ignite.cl.IgniteRemoteService")
            var resolveInfo: ResolveInfo? =
                context.packageManager.queryIntentServices(serviceIntent, 0)?.firstOrNull()
            var targetPkgName = resolveInfo?.serviceInfo?.packageName
            // With no provider found, every registered callback, not just this one, is notified of
            // failure, and an analytics event is sent.
            if (targetPkgName.isNullOrEmpty()) {
                this@ServiceClient.callbacks.forEach { callback ->
                    MainThread.postToMainThread(DisconnectedFailureNotifier(callback))
                }
                AnalyticsBroadcaster.sendEvent(
                    context,
                    110001,
                    "Connection failed to unknown reason."
                )
            } else {
                // Binds an explicit component, so the package resolved above is the one targeted.
                val bindIntent = Intent().apply {
                    setClassName(
                        targetPkgName,
                        "com.welsavel.ignite.cl.IgniteRemoteService"
                    )
                }
                // BIND_AUTO_CREATE starts the service if needed. When bindService returns false,
                // all listeners are disconnected and isBound stays false.
                if (!context.bindService(bindIntent, this, Context.BIND_AUTO_CREATE)) {
                    MainThread.postToMainThread(DisconnectAllListeners(this@ServiceClient))
                    AnalyticsBroadcaster.sendEvent(
                        context,
                        110001,
                        "Connection failed to unknown reason."
                    )
                } else {
                    isBound = true
                }
            }
        } else {
            MainThread.postToMainThread(
                ConnectedCallbackNotifier(callback)
            )
        }
    }

    /**
     * A missing client counts as not connected.
     */
    fun isConnected(): Boolean = client?.hasSession() ?: false


    override fun disconnect(callback: IConnectionCallback?) {
        logger?.log("[Ignite Svc Cxn API] disconnect($callback)")
        // A null callback removes nothing, but it can still tear down the binding when no
        // callbacks remain.
        if (callback != null) {
            logger?.log("[Ignite Svc Cxn API] removing callback $callback")
            this.callbacks.remove(callback)
        }

        // The binding is shared, so it is released only after the last listener has gone; while
        // others remain, only the notifier below runs.
        if (this.callbacks.isEmpty()) {
            when (isConnected()) {
                true -> {
                    AnalyticsBroadcaster.sendEvent(
                        context,
                        110005
                    )
                    client?.clearSession()
                    context.unbindService(this)
                    isBound = false
                    logger?.log("[Ignite Svc Cxn API] is disconnected")
                }

                else -> {
                    // Covers a bind that succeeded but whose session isn't established yet or has
                    // already been cleared.
                    if (isBound) {
                        context.unbindService(this)
                        isBound = false
                    }
                }
            }
        }
        // Runs whether or not the binding was released, and it passes the callback even when that
        // is null.
        MainThread.runOnMainThread(
            DisconnectDefaultNotifier(callback)
        )
    }


    fun getApplications(
        callback: IResponseCallback?,
        metadata: Bundle = Bundle(),
        action: Bundle = Bundle()
    ) {
        val endpoint = appListEndpoint
        val params = AppListParams(callback, metadata, action)
        // The command runs only when validateMetadata returns true, and the session flag comes
        // from the endpoint's own client.
        if (endpoint.validateMetadata(
                endpoint.client?.hasSession() == true,
                metadata,
                callback,
                loggerDebugMessage = "getApplications():"
            )
        ) {
            CommandRunner.runCommand(Unit, endpoint.logger, AppListCommand(endpoint, params))
        }
    }

    fun getApplicationDetails(
        data: String,
        callback: IResponseCallback?,
        metadata: Bundle = Bundle(),
        action: Bundle = Bundle()
    ) {
        val connection = appDetailsConnection
        val params = RequestParams(data, callback, metadata, action, context)
        // Connection state is sampled now and handed to the task rather than read later.
        val connected = connection.service?.hasSession() ?: false
        CommandRunner.runCommand(
            Unit,
            connection.logger,
            ApplicationDetailsTask(connection, params, connected)
        )
    }


    override fun onServiceConnected(className: ComponentName, service: IBinder) {
        // When the binder lives in this process, queryLocalInterface returns the implementation
        // directly; otherwise a proxy marshals calls across the binder.
        val localService =
            service.queryLocalInterface("com.welsavel.ignite.cl.aidl.IIgniteServiceAPI") as? IgniteServiceApi
        serviceWrapper = RemoteServiceClient(
            localService ?: IgniteServiceProxy(service))

        try {
            // Any exception from parsing or from the assignments below lands in the catch block,
            // which undoes the binding.
            val config: ClientConfig = versionParser.parse(serviceWrapper!!,  serviceWrapper!!.version(), context, this, clientId, clientSecret)

            AnalyticsBroadcaster.sendEvent(
                context,
                110002,
                null
            )

            // The logger is assigned first so that a later failure is logged through it. logger!!
            // throws if the config supplied none, which sends control to the catch block.
            logger =  config.logger
            client = config.client
            taskInfoEndpoint = config.taskInfoEndpoint
            inventoryEndpoint = config.inventoryEndpoint
            taskCancelEndpoint = config.taskCancelEndpoint
            appListEndpoint = config.appListEndpoint
            appDetailsConnection = config.appDetailsConnection
            installController = config.installController
            performActionEndpoint = config.performActionEndpoint
            propertyEndpoint = config.propertyEndpoint
            logger!!.log("onServiceConnected()", 2)

            // Authorization starts only when the config produced a client, and its outcome is
            // delivered through ConnectionAuthCallback.
            client?.let {
                // Do the auth
                CommandRunner.runCommand(
                    Unit,
                    it.logger,
                    AuthorizeAction(
                        it,
                        it.clientSecret,
                        HandlerFactory.createHandler(
                            ConnectionAuthCommand(ConnectionAuthCallback(it)), null) ) )
            }
        } catch (e: Exception) {
            // Falls back to Android's Log when the failure happened before a logger was set.
            if (logger != null) {
                logger?.log(e.stackTraceToString(), 3)
            } else {
                Log.e(
                    "[Ignite Svc Cxn API]", "failed to connect service", e
                )
            }

            // After unbinding, every listener is failed and the list is cleared, so a later
            // connect starts from an empty list and binds again.
            serviceWrapper = null

            // connection to service is now destroyed
            context.unbindService(this)
            isBound = false
            callbacks.forEach { callback ->
                MainThread.postToMainThread(DisconnectedFailureNotifier(callback))
            }
            callbacks.clear()
        }
    }

    /**
     * Android calls this when the hosting process goes away while the binding stays registered, so
     * isBound and the callback list are left untouched.
     */
    override fun onServiceDisconnected(className: ComponentName) {
        logger?.log("onServiceDisconnected()", 2)

        client?.clearSession()
        logger = null
        serviceWrapper = null

        MainThread.postToMainThread(
            DisconnectMessageBroadcast(this@ServiceClient, null)
        )
    }

    companion object {
        /**
         * Empty until the first ServiceClient is constructed, and only that constructor can change
         * it.
         */
        var hostPackage = ""
            private set

    }
}
