package com.welsavel.ignite.cl

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import com.welsavel.ignite.cl.aidl.IIgniteService
import com.welsavel.ignite.cl.aidl.IgniteServiceSdk
import com.welsavel.ignite.cl.aidl.client.callbacks.IConnectionCallback
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Installs the stand-in Ignite services app for Robolectric's package manager: its bound service
 * (found by the SDK's intent action) and its analytics receiver.
 */
object IgniteServiceInstaller {
    const val PACKAGE = "com.welsavel.ignite.service"
    val SERVICE = ComponentName(PACKAGE, IgniteRemoteService::class.java.name)
    val RECEIVER = ComponentName(PACKAGE, ClientDataReceiver::class.java.name)

    fun install(app: Application): IgniteRemoteService {
        val packageManager = shadowOf(app.packageManager)
        packageManager.addServiceIfNotPresent(SERVICE)
        packageManager.addIntentFilterForService(SERVICE, IntentFilter("com.welsavel.ignite.cl.IgniteRemoteService"))
        packageManager.addReceiverIfNotPresent(RECEIVER)
        packageManager.addIntentFilterForReceiver(RECEIVER, IntentFilter("com.welsavel.ignite.service.action.CLIENT_DATA"))
        val service = Robolectric.setupService(IgniteRemoteService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(SERVICE, service.onBind(Intent()))
        return service
    }

    /** Installs the services app, then inits the SDK and connects it as IgniteWrapper does. */
    fun connect(app: Application): IIgniteService {
        install(app)
        val service = IgniteServiceSdk.init(app, "client", "secret", true)
        service.connect(object : IConnectionCallback {
            override fun onConnected() {}
            override fun onDisconnected(reason: String?) {}
        })
        shadowOf(Looper.getMainLooper()).idle()
        check(service.isConnected()) { "not connected" }
        return service
    }
}
