package com.welsavel.ignite.cl.aidl

import android.app.Application
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.welsavel.ignite.cl.IgniteServiceInstaller
import com.welsavel.ignite.cl.aidl.client.callbacks.IConnectionCallback
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IgniteServiceSdkTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    private class Connection : IConnectionCallback {
        val events = mutableListOf<String>()
        override fun onConnected() { events += "connected" }
        override fun onDisconnected() { events += "disconnected" }
        override fun onDisconnected(reason: String?) { events += "lost: $reason" }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun analytics(): List<Int> = shadowOf(app).broadcastIntents
        .filter { it.component == IgniteServiceInstaller.RECEIVER }
        .map { JSONObject(it.getStringExtra("com.dt.ignite.service.extras.ANALYTICS_EVENT")!!).getInt("eventType") }

    @Test
    fun connectsAuthorisesAndDisconnects() {
        IgniteServiceInstaller.install(app)
        val service = IgniteServiceSdk.init(app, "client", "secret", true)
        val connection = Connection()

        service.connect(connection)
        idle()

        assertEquals(listOf("connected"), connection.events)
        assertTrue(service.isConnected())
        assertEquals(listOf(110002, 110003, 110000), analytics())

        service.disconnect(connection)
        idle()
        assertEquals(listOf("connected", "disconnected"), connection.events)
        assertEquals(false, service.isConnected())
        assertEquals(110005, analytics().last())
    }

    @Test
    fun withoutTheServicesAppTheConnectionFails() {
        val service = IgniteServiceSdk.init(app, "client", "secret", true)
        val connection = Connection()

        service.connect(connection)
        idle()

        assertEquals(listOf("lost: Connection failed to unknown reason."), connection.events)
        assertEquals(null, service.version())
    }

    @Test
    fun versionListsTheServicesFeatures() {
        val service = IgniteServiceInstaller.connect(app)

        val features = service.version()!!.features!!.associate { it.type to it.versionCode }

        assertEquals(2, features["INSTALL"])
        assertEquals(1, features["PROPERTY"])
    }
}
