/*
 * Runs a scheduled job that checks a backend for a newer version of this app and asks the SL SDK
 * to install it. onStartJob goes ahead only when the stored auto-update opt-in is true and no
 * update is already in progress. It then initializes the SDK with client credentials from the job
 * extras. If the SDK is already connected it starts a worker thread at once; otherwise it passes
 * this service and the job parameters to a ConnectCallback. The worker thread calls
 * isUpdateAvailable, which POSTs package and device details, and then installLatestVersion, which
 * calls install and ends the job with jobFinished.
 */
package com.welsavel.ignite.cl.aidl.jobs

import android.app.job.JobParameters
import android.app.job.JobService
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.core.content.pm.PackageInfoCompat
import app.analytics.AnalyticsBroadcaster
import app.resources.AppResourceStrings
import app.update.AppUpdateJobScheduler
import app.update.ConnectCallback
import app.update.InstallCallback
import com.welsavel.ignite.cl.aidl.IgniteServiceSdk
import json.SdkPreferences
import org.json.JSONException
import org.json.JSONObject
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import javax.net.ssl.HttpsURLConnection

class AppUpdaterJobService : JobService() {

    /**
     * One instance per service, built with this service and handed to the SDK install call in
     * installLatestVersion.
     */
    @JvmField
    val installCallback: InstallCallback = InstallCallback(this)

    override fun onStartJob(jobParameters: JobParameters?): Boolean {
        Log.d("[AppUpdaterJobService]", "Job Started")

        val appPref =
            applicationContext.getSharedPreferences("SERVICE_LAYER_SHARED_PREF", MODE_PRIVATE)
        // A missing opt-in key, or a stored false, ends the job at once, because returning false
        // tells the system that no work continues.
        if (appPref.contains("KEY_AUTO_UPDATE_OPT_IN")) {
            val isUserOptedIn = appPref.getBoolean(
                "KEY_AUTO_UPDATE_OPT_IN",
                false
            )

            return if (isUserOptedIn) {
                // While an earlier update is still running, the job ends here without starting a
                // second one.
                if (AppUpdateJobScheduler.isUpdateInProgress(applicationContext)) {
                    return false;
                }

                // Missing job parameters or extras fall back to empty strings, so init always
                // receives non-null credentials.
                val clientId = jobParameters?.extras?.getString("KEY_APP_CLIENT_ID") ?: ""
                val clientSecret = jobParameters?.extras?.getString("KEY_APP_CLIENT_SECRET") ?: ""

                IgniteServiceSdk.init(
                    applicationContext,
                    clientId,
                    clientSecret
                )
                when {
                    IgniteServiceSdk.instance().isConnected() -> {
                        Log.d("[AppUpdaterJobService]", "SL API Connected")
                        AnalyticsBroadcaster.sendEvent(applicationContext, 110009, null)
                        startInstallThread(jobParameters)
                    }

                    else -> {
                        Log.d("[AppUpdaterJobService]", "SL API Not Connected, Trying to Connect.")
                        IgniteServiceSdk.instance().connect(ConnectCallback(this, jobParameters))
                    }
                }
                // Returning true keeps the job open after onStartJob returns; on the connected
                // path the worker thread closes it with jobFinished.
                true
            } else {
                false
            }
        } else {
            return false
        }
    }

    override fun onStopJob(jobParameters: JobParameters?): Boolean {
        Log.d("[AppUpdaterJobService]", "Job Stopped")
        // Returning false means the system does not reschedule the job after stopping it.
        return false
    }

    /**
     * JobService callbacks run on the main thread, so the blocking network check and the install
     * call run on a separate thread.
     */
    fun startInstallThread(jobParameters: JobParameters?) {
        Thread {
            installLatestVersion(this, jobParameters)
        }.start()
    }

    /**
     * Null or unparsable metadata from SdkPreferences yields an empty object. callingPackageName
     * is always set and overwrites any value of the same name from the host.
     */
    fun getHostMetadata(): JSONObject {
        val preferences = SdkPreferences(applicationContext)
        val metadata = preferences.metadata
        Log.d("[AppUpdaterJobService]", "Metadata String From Host App: $metadata")
        val metadataObj = try {
            if (metadata != null) JSONObject(metadata) else JSONObject()
        } catch (_: JSONException) {
            JSONObject()
        }
        metadataObj.put("callingPackageName", applicationContext.packageName)
        return metadataObj
    }

    /**
     * Asks the backend whether the installed version is the latest one.
     * Returns true only when a newer version is reported.
     */
    fun isUpdateAvailable(): Boolean {
        var isLatest: Boolean

        var connection: HttpsURLConnection? = null

        val deviceFeatures = JSONObject()
        deviceFeatures.put("DeviceAPI", Build.VERSION.SDK_INT)
        deviceFeatures.put("Density", Resources.getSystem().displayMetrics.density)
        deviceFeatures.put("DeviceFirmware", Build.VERSION.INCREMENTAL)
        deviceFeatures.put("DeviceManufacturer", Build.MANUFACTURER)
        deviceFeatures.put("DeviceModel", Build.MODEL)
        deviceFeatures.put("DeviceOS", Build.VERSION.RELEASE)

        val packName = packageName
        val body = JSONObject()
        body.put("packageName", packName)

        // From API 33 the PackageInfoFlags overload is used. Both branches read the same long
        // version code, which is sent as versionCode.
        val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PackageInfoCompat.getLongVersionCode(
                packageManager.getPackageInfo(
                    packName,
                    PackageManager.PackageInfoFlags.of(PackageManager.GET_META_DATA.toLong())
                )
            )
        } else {
            PackageInfoCompat.getLongVersionCode(packageManager.getPackageInfo(packName, PackageManager.GET_META_DATA))
        }
        body.put("versionCode", versionCode)
        body.put("autoUpdate", true)
        body.put("deviceFeatures", deviceFeatures)
        body.put("metadata", getHostMetadata())

        Log.d("[AppUpdaterJobService]", "Latest Version Request Body: $body")
        val urlString = resources.getString(AppResourceStrings.serviceApiApkFetchUrl) + "/v2/apk/latest_version"
        val url = URL(urlString)

        return try {
            // A connection that is not HTTPS makes the safe cast yield null, so the method returns
            // false before any request is sent.
            connection = url.openConnection() as? HttpsURLConnection

            if (connection == null) {
                return false
            }

            connection.doInput = true
            connection.doOutput = true
            connection.requestMethod = "POST"
            connection.setRequestProperty("Accept", "application/json")
            connection.setRequestProperty("Content-Type", "application/json")

            OutputStreamWriter(
                connection.outputStream,
                Charsets.UTF_8
            ).buffered().use { writer ->
                writer.write(body.toString())
                writer.flush()
            }

            val code: Int = connection.responseCode
            // Any status other than 200 counts as no update being available.
            if (code != HttpURLConnection.HTTP_OK) {
                Log.d("[AppUpdaterJobService]", "Host App Check Latest version Response Error: [$code ${connection.responseMessage}]")
                return false
            }

            val responseData = connection.inputStream.bufferedReader(Charsets.UTF_8).use {
                it.readText()
            }

            Log.d("[AppUpdaterJobService]", "Host App Check Latest Version Response Data: $responseData")

            // getBoolean throws if latest_version is missing or not a boolean, and the catch below
            // turns that into false. The result is inverted: a latest_version of true returns
            // false, and false returns true.
            isLatest = JSONObject(responseData).getBoolean("latest_version")

            if (isLatest) {
                false
            } else {
                true
            }
        } catch (e: Exception) {
            Log.d("[AppUpdaterJobService]", "Host App Check Latest Version Exception: ${e.localizedMessage}")
            false
        } finally {
            // Runs on every path, including the early returns inside the try.
            connection?.disconnect()
        }
    }

    companion object {
        @JvmStatic
        fun installLatestVersion(service: AppUpdaterJobService, jobParameters: JobParameters?) {

            if (service.isUpdateAvailable()) {
                val metadata: JSONObject = service.getHostMetadata()
                // The metadata sent with the install carries this flag, unlike the copy sent in
                // the version check.
                metadata.put("isAutoUpdateInstall", true)

                val appPackage = service.applicationContext.packageName
                // optString returns an empty string when paymentPartner is absent, so the map
                // below always has a non-null value.
                val paymentPartner = metadata.optString("paymentPartner")
                Log.d("[AppUpdaterJobService]", "Host App Update Installation Start Using SL API.")

                // The extras carry the metadata as a JSON string and a serializable HashMap from
                // this package name to its payment partner.
                val extras = Bundle().apply {
                    putString("partnerMetadata", metadata.toString())
                    putSerializable(
                        "application_payment_partner_name",
                        hashMapOf(Pair(appPackage, paymentPartner))
                    )
                }
                IgniteServiceSdk.instance()
                    .install(service.packageName, service.installCallback, extras)
            } else {
                Log.d(
                    "[AppUpdaterJobService]",
                    "Host App latest version already installed or Exception while checking latest version."
                )
            }
            // Runs on both branches, right after install returns, with no reschedule. An
            // unavailable update therefore also finishes the job normally.
            service.jobFinished(jobParameters, false)
        }
    }
}
