package com.welsavel.ignite.cl.aidl.jobs

import android.app.Application
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.os.Looper
import app.resources.AppResourceStrings
import app.update.AppUpdateJobScheduler
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import com.welsavel.ignite.cl.IgniteRemoteService
import com.welsavel.ignite.cl.IgniteServiceInstaller
import com.welsavel.ignite.cl.aidl.IgniteServiceSdk
import json.SdkPreferences
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.net.InetSocketAddress
import java.security.KeyStore
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

@RunWith(RobolectricTestRunner::class)
class AutoUpdateTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private val app: Application = RuntimeEnvironment.getApplication()
    private val jobs get() = app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun broadcasts() = shadowOf(app).broadcastIntents.map { it.action }

    @After
    fun resetServiceApp() = IgniteRemoteService.setCatalogue(emptyList())

    @Test
    fun optingInSchedulesTheUpdateJobAndOptingOutCancelsIt() {
        IgniteServiceSdk.init(app, "client", "secret", true)

        IgniteServiceSdk.setAutoUpdateEnabled(true, true, "", Bundle())
        val job = jobs.getPendingJob(AppUpdateJobScheduler.JOB_ID)!!
        assertEquals("client", job.extras.getString("KEY_APP_CLIENT_ID"))
        assertEquals(true, IgniteServiceSdk.getIsAutoUpdateEnabled())

        IgniteServiceSdk.setAutoUpdateEnabled(false, true, "", Bundle())
        assertNull(jobs.getPendingJob(AppUpdateJobScheduler.JOB_ID))
        assertEquals(
            listOf(IgniteServiceSdk.ACTION_APP_UPDATE_JOB_SCHEDULED, IgniteServiceSdk.ACTION_APP_UPDATE_JOB_CANCELLED),
            broadcasts())
    }

    @Test
    fun afterAnUpdateByTheServiceTheAppReportsSuccessOnce() {
        val preferences = SdkPreferences(app)
        val receiver = AppUpdaterJobReceiver()
        receiver.onReceive(app, Intent(Intent.ACTION_MY_PACKAGE_REPLACED))
        assertEquals(emptyList<String>(), broadcasts())

        preferences.isUpdatedUsingSl = true
        receiver.onReceive(app, Intent(Intent.ACTION_MY_PACKAGE_REPLACED))
        assertEquals(listOf(IgniteServiceSdk.ACTION_APP_UPDATE_SUCCESS), broadcasts())
        assertFalse(preferences.isUpdatedUsingSl)
    }

    @Test
    fun theJobAsksForTheLatestVersionAndInstallsItThroughTheService() {
        val requests = mutableListOf<JSONObject>()
        val trusted = HttpsURLConnection.getDefaultSSLSocketFactory()
        val server = httpsServer { body -> requests += JSONObject(body); """{"latest_version": false}""" }
        try {
            IgniteRemoteService.setCatalogue(listOf(app.packageName))
            IgniteServiceInstaller.install(app)
            IgniteServiceSdk.init(app, "client", "secret", true)
            IgniteServiceSdk.setAutoUpdateEnabled(true, true, "", Bundle())
            val extras = jobs.getPendingJob(AppUpdateJobScheduler.JOB_ID)!!.extras
            val parameters = JobParameters(null, null, AppUpdateJobScheduler.JOB_ID, extras, null, null, 0, false, false, false, null, null, null)
            val controller = Robolectric.buildService(AppUpdaterJobService::class.java).create()
            pointAt(controller.get(), "https://localhost:${server.address.port}")

            assertTrue(controller.get().onStartJob(parameters))
            idle()
            val deadline = System.currentTimeMillis() + 60_000
            while (!shadowOf(controller.get()).isJobFinished && System.currentTimeMillis() < deadline) Thread.sleep(20)
            idle()

            assertEquals(app.packageName, requests.single().getString("packageName"))
            assertTrue(shadowOf(controller.get()).isJobFinished)
            assertTrue(SdkPreferences(app).isUpdatedUsingSl)
        } finally {
            server.stop(0)
            HttpsURLConnection.setDefaultSSLSocketFactory(trusted)
        }
    }

    // The job reads the latest-version service's base URL from its string resource: here the test server's, on its port.
    private fun pointAt(service: AppUpdaterJobService, base: String) {
        val pointed = object : Resources(app.assets, app.resources.displayMetrics, app.resources.configuration) {
            override fun getString(id: Int): String =
                if (id == AppResourceStrings.serviceApiApkFetchUrl) base else super.getString(id)
        }
        ReflectionHelpers.setField(service, "mBase", object : ContextWrapper(app.baseContext) {
            override fun getResources(): Resources = pointed
        })
    }

    // The latest-version service on localhost, on a free port, with a key made for it.
    private fun httpsServer(answer: (String) -> String): HttpsServer {
        val store = File(tmp.root, "localhost.p12")
        val keytool = File(System.getProperty("java.home"), "bin/keytool").path
        val process = ProcessBuilder(keytool, "-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-dname", "CN=localhost",
            "-ext", "SAN=dns:localhost", "-validity", "1", "-storetype", "PKCS12", "-keystore", store.path,
            "-storepass", "changeit", "-keypass", "changeit").redirectErrorStream(true).start()
        check(process.waitFor() == 0) { process.inputStream.bufferedReader().readText() }
        val keys = KeyStore.getInstance("PKCS12").apply { store.inputStream().use { load(it, "changeit".toCharArray()) } }
        val context = SSLContext.getInstance("TLS")
        context.init(
            KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, "changeit".toCharArray()) }.keyManagers,
            TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(keys) }.trustManagers,
            null)
        HttpsURLConnection.setDefaultSSLSocketFactory(context.socketFactory)
        return HttpsServer.create(InetSocketAddress("localhost", 0), 0).apply {
            httpsConfigurator = HttpsConfigurator(context)
            createContext("/v2/apk/latest_version") { exchange ->
                val reply = answer(exchange.requestBody.bufferedReader().readText()).toByteArray()
                exchange.sendResponseHeaders(200, reply.size.toLong())
                exchange.responseBody.use { it.write(reply) }
            }
            start()
        }
    }
}
