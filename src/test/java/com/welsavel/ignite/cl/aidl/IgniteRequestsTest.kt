package com.welsavel.ignite.cl.aidl

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.Looper
import com.welsavel.ignite.cl.IgniteRemoteService
import com.welsavel.ignite.cl.IgniteServiceInstaller
import com.welsavel.ignite.cl.RecordingCallback
import com.welsavel.ignite.cl.aidl.client.models.AppDetailsResponse
import com.welsavel.ignite.cl.aidl.client.models.AppListResponse
import com.welsavel.ignite.cl.aidl.client.models.AppsPackagesResponse
import com.welsavel.ignite.cl.aidl.client.models.PerformActionResponse
import com.welsavel.ignite.cl.aidl.client.models.PropertiesResponse
import com.welsavel.ignite.cl.aidl.client.models.PropertyType
import com.welsavel.ignite.cl.aidl.client.models.TaskInfoResponse
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IgniteRequestsTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @After
    fun resetServiceApp() {
        IgniteRemoteService.setCatalogue(emptyList())
        IgniteRemoteService.setSessionLifetime(60 * 60 * 1000L)
    }

    @Test
    fun inventoryListsTheOfferedAppsNotOnTheDevice() {
        IgniteRemoteService.setCatalogue(listOf("in.example.wordtrip", "in.example.tripcross"))
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "in.example.tripcross" })
        val service = IgniteServiceInstaller.connect(app)
        val callback = RecordingCallback()

        service.getInventory(callback, Bundle(), Bundle())
        idle()

        assertEquals(listOf("in.example.wordtrip"), (callback.events.single() as AppsPackagesResponse).packages)
    }

    @Test
    fun expiredSessionIsRenewedAndTheRequestSentAgain() {
        IgniteRemoteService.setSessionLifetime(0)
        val service = IgniteServiceInstaller.connect(app)
        IgniteRemoteService.setSessionLifetime(60 * 60 * 1000L)
        IgniteRemoteService.setCatalogue(listOf("in.example.wordtrip"))
        val callback = RecordingCallback()

        service.getInventory(callback, Bundle(), Bundle())
        idle()

        assertEquals(listOf("in.example.wordtrip"), (callback.events.single() as AppsPackagesResponse).packages)
    }

    @Test
    fun requestsAreRefusedWithoutConnectionOrWithTooMuchMetadata() {
        IgniteServiceInstaller.install(app)
        val disconnected = IgniteServiceSdk.init(app, "client", "secret", true)
        val callback = RecordingCallback()
        disconnected.getInventory(callback, Bundle(), Bundle())
        assertEquals(25, callback.errors.single().code)

        val service = IgniteServiceInstaller.connect(app)
        val metadata = Bundle().apply { (1..6).forEach { putString("key$it", "value") } }
        val refused = RecordingCallback()
        service.getTaskInfo("task", refused, metadata)
        idle()
        assertEquals(23, refused.errors.single().code)
    }

    @Test
    fun applicationsDetailsAndTaskInfoComeFromTheService() {
        IgniteRemoteService.setCatalogue(listOf("in.example.wordtrip"))
        val service = IgniteServiceInstaller.connect(app)

        val list = RecordingCallback()
        service.getApplications(list)
        val details = RecordingCallback()
        service.getApplicationDetails("in.example.wordtrip", details)
        val install = RecordingCallback()
        service.install("in.example.wordtrip", install, com.welsavel.ignite.cl.aidl.client.common.RequestConfig())
        idle()

        assertEquals("in.example.wordtrip", (list.events.single() as AppListResponse).applications.single().packageName)
        val summary = JSONObject((details.events.single() as AppDetailsResponse).applicationSummary!!)
        assertEquals(true, summary.getBoolean("available"))
        val taskId = (install.events.first() as String).removePrefix("scheduled ")
        val info = RecordingCallback()
        service.getTaskInfo(taskId, info, Bundle())
        idle()
        val response = info.events.single() as TaskInfoResponse
        assertEquals(taskId, response.taskId)
        assertEquals("in.example.wordtrip", response.taskInfo.application!!.packageName)
    }

    @Test
    fun oneDtidIsFetchedOnceAndThenReadFromTheCache() {
        IgniteServiceInstaller.connect(app)
        val first = RecordingCallback()
        IgniteServiceSdk.getOneDTID(first)
        idle()
        val fetched = first.events.single() as PropertiesResponse
        assertEquals(PropertyType.DTID, fetched.type)

        IgniteRemoteService.setSessionLifetime(0)
        val second = RecordingCallback()
        IgniteServiceSdk.getOneDTID(second)
        assertEquals(fetched.propertyDetails.value, (second.events.single() as PropertiesResponse).propertyDetails.value)
    }

    @Test
    fun performActionLaunchesAnInstalledAppAndRefusesAMissingOne() {
        val game = ComponentName("in.example.wordtrip", "in.example.wordtrip.Main")
        shadowOf(app.packageManager).addActivityIfNotPresent(game)
        shadowOf(app.packageManager).addIntentFilterForActivity(game, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        val service = IgniteServiceInstaller.connect(app)

        val launched = RecordingCallback()
        service.performAction("in.example.wordtrip", "LAUNCH", Bundle(), launched)
        val missing = RecordingCallback()
        service.performAction("in.example.tripcross", "LAUNCH", Bundle(), missing)
        idle()

        assertTrue(launched.events.single() is PerformActionResponse)
        assertEquals(game, shadowOf(app).nextStartedActivity.component)
        assertEquals(IgniteRemoteService.ERROR_NOT_INSTALLED, missing.errors.single().code)
    }
}
