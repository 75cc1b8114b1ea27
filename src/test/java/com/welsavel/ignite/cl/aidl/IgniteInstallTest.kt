package com.welsavel.ignite.cl.aidl

import android.app.Application
import android.os.Bundle
import android.os.Looper
import com.welsavel.ignite.cl.IgniteRemoteService
import com.welsavel.ignite.cl.IgniteServiceInstaller
import com.welsavel.ignite.cl.RecordingCallback
import com.welsavel.ignite.cl.aidl.client.common.RequestConfig
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgress
import com.welsavel.ignite.cl.aidl.client.models.InstallationResponse
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.Properties

@RunWith(RobolectricTestRunner::class)
class IgniteInstallTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @After
    fun resetServiceApp() = IgniteRemoteService.setCatalogue(emptyList())

    @Test
    fun installReportsScheduleStartProgressAndTheInstalledApp() {
        IgniteRemoteService.setCatalogue(listOf("in.example.wordtrip"))
        val service = IgniteServiceInstaller.connect(app)
        val callback = RecordingCallback()

        service.install("in.example.wordtrip", callback, RequestConfig())
        idle()

        val taskId = (callback.events[0] as String).removePrefix("scheduled ")
        assertEquals("start $taskId", callback.events[1])
        val progress = callback.events.filterIsInstance<InstallationProgress>()
        assertEquals(listOf(0 to 50, 0 to 100, 1 to 50, 1 to 100), progress.map { it.action to it.value.toInt() })
        val installed = callback.events.last() as InstallationResponse
        assertEquals(taskId, installed.taskId)
        assertEquals("in.example.wordtrip", installed.application.packageName)
    }

    @Test
    fun anAppTheServiceDoesNotOfferFailsWithItsName() {
        val service = IgniteServiceInstaller.connect(app)
        val callback = RecordingCallback()

        service.install("in.example.tripcross", callback, RequestConfig())
        idle()

        val error = callback.events.single() as InstallationError
        assertEquals(IgniteRemoteService.ERROR_NOT_AVAILABLE, error.code)
        assertEquals("in.example.tripcross", error.application!!.packageName)
    }

    @Test
    fun cancellingATaskStopsTheInstall() {
        IgniteRemoteService.setCatalogue(listOf("in.example.wordtrip"))
        val service = IgniteServiceInstaller.connect(app)
        val callback = RecordingCallback()

        service.install("in.example.wordtrip", callback, RequestConfig())
        shadowOf(Looper.getMainLooper()).runOneTask()
        service.cancelTask((callback.events[0] as String).removePrefix("scheduled "), Bundle())
        idle()

        assertEquals(IgniteRemoteService.ERROR_CANCELLED, callback.errors.single().code)
        assertEquals(0, callback.successes.size)
    }

    @Test
    fun metadataOfMoreThanFiveKeysIsRefusedAndFiveAreAccepted() {
        IgniteRemoteService.setCatalogue(listOf("in.example.wordtrip"))
        val service = IgniteServiceInstaller.connect(app)

        val tooMany = RecordingCallback()
        service.install("in.example.wordtrip", tooMany, Bundle().apply { (1..6).forEach { putString("k$it", "v") } })
        val five = RecordingCallback()
        service.install("in.example.wordtrip", five, Bundle().apply { (1..4).forEach { putString("k$it", "v") } })
        idle()

        assertEquals(23, tooMany.errors.single().code)
        assertEquals("in.example.wordtrip", (five.events.last() as InstallationResponse).application.packageName)
    }

    @Test
    fun anApkFileIsSharedWithTheServiceAndInstalled() {
        val props = Properties()
        javaClass.classLoader!!.getResourceAsStream("com/android/tools/test_config.properties").use { props.load(it) }
        val apk = File(props.getProperty("android_resource_apk")).copyTo(File(app.filesDir, "update.apk"), true)
        val service = IgniteServiceInstaller.connect(app)
        val callback = RecordingCallback()

        service.install("file://${apk.path}", callback, RequestConfig())
        idle()

        assertEquals(app.packageName, (callback.events.last() as InstallationResponse).application.packageName)
    }
}
