package com.welsavel.ignite.cl.aidl

import app.update.AppUpdateJobScheduler
import android.content.Context
import android.os.Bundle
import android.util.Log
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.PropertiesResponse
import com.welsavel.ignite.cl.aidl.client.models.PropertyDetails
import com.welsavel.ignite.cl.aidl.client.models.PropertyType
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.exceptions.IgniteServiceSdkException
import app.forceclose.host.ServiceClient
import app.service.IgniteServiceImpl
import json.JsonUtils
import json.SdkPreferences
import java.time.Instant
import org.json.JSONException

/**
 * IgniteServiceSdk is a singleton class that can be used to access the ignite service. The whole sdk is backed by aidl implementation on the service.
 */
object IgniteServiceSdk {

    const val TAG = "[IgniteServiceSdk]"

    private lateinit var appContext : Context
    private lateinit var sdkPreference: SdkPreferences
    private lateinit var clientId: String
    private lateinit var clientSecret: String

    private var service: IIgniteService? = null

    const val ACTION_APP_UPDATE_SUCCESS = "com.welsavel.ignite.ACTION_APP_UPDATE_SUCCESS"
    const val ACTION_APP_UPDATE_FAILED = "com.welsavel.ignite.ACTION_APP_UPDATE_FAILED"
    const val ACTION_APP_UPDATE_JOB_SCHEDULED = "com.welsavel.ignite.ACTION_APP_UPDATE_JOB_SCHEDULED"
    const val ACTION_APP_UPDATE_JOB_CANCELLED = "com.welsavel.ignite.ACTION_APP_UPDATE_JOB_CANCELLED"

    /**
     * Returns the same instance of [IIgniteService] if available.
     * If not creates a new instance and returns it.
     * @param context Application [Context]
     * @param clientSecret Client Secret
     * @param invalidate Option to invalidate the current instance and create a new one.
     * @return [IIgniteService] instance
     */
    fun init(
        context: Context,
        clientSecret: String,
        invalidate: Boolean = false
    ): IIgniteService {
        // Delegates with an empty client id; only the secret is supplied by this overload.
        return init(context, "", clientSecret, invalidate)
    }

    /**
     * Returns the same instance of [IIgniteService] if available.
     * If not creates a new instance and returns it.
     * @param context Application [Context]
     * @param clientId Client Id
     * @param clientSecret Client Secret
     * @param invalidate Option to invalidate the current instance and create a new one.
     * @return [IIgniteService] instance
     */
    fun init(
        context: Context,
        clientId: String,
        clientSecret: String,
        invalidate: Boolean = false
    ): IIgniteService {
        // An existing service is reused only when no invalidation is asked for and it is still
        // connected; otherwise a new connection replaces it.
        service?.let {
            if (!invalidate && instance().isConnected()) {
                return it
            }
        }
        // Keeps the application context so this singleton never holds a shorter-lived context such
        // as an Activity.
        appContext = context.applicationContext
        this.clientId = clientId
        this.clientSecret = clientSecret
        sdkPreference = SdkPreferences(appContext)
        // Three states: absent key gives null, meaning the user has never chosen, so the job is
        // neither scheduled nor cancelled; only an explicit true or false changes it.
        val autoUpdateOptIn = if (sdkPreference.preferences.contains("KEY_AUTO_UPDATE_OPT_IN")) {
            sdkPreference.preferences.getBoolean("KEY_AUTO_UPDATE_OPT_IN", false)
        } else null
        // Must run after appContext, clientId and clientSecret are assigned above, because the
        // scheduler reads those fields.
        autoUpdateOptIn?.let {
            checkAndScheduleAppUpdateJob(it)
        }
        // commit() writes synchronously, so the client id is stored before the service connection
        // is created.
        sdkPreference.preferences.edit().putString("KEY_CLIENT_ID", clientId).commit()
        val serviceConnection = getServiceConnection(context, clientId, clientSecret)
        val serviceImpl = IgniteServiceImpl(serviceConnection)
        // Assigned last, so a non-null service means every lateinit field and the preferences are
        // already set up.
        service = serviceImpl
        return serviceImpl
    }

    // checkAndScheduleAppUpdateJob is called with the user's auto update preference
    // If user has not chosen update preference, this function is not called as we don't know the user preference
    // If auto update is enabled, we schedule the job, otherwise we cancel the job
    private fun checkAndScheduleAppUpdateJob(isAutoUpdateEnabled: Boolean) {
        if (isAutoUpdateEnabled) {
            AppUpdateJobScheduler.scheduleJob(appContext, clientId, clientSecret)
        } else {
            AppUpdateJobScheduler.cancelJob(appContext)
        }
    }

    private fun getServiceConnection(context: Context, clientId: String, clientSecret: String): ServiceClient {
        return ServiceClient(context, clientId, clientSecret)
    }

    /**
     * Return AutoUpdateEnabled from the host app
     * @return [Boolean] If the host app has opted in for auto update.
     */
    @Throws(IgniteServiceSdkException::class)
    fun getIsAutoUpdateEnabled(): Boolean? {
        // The service check also guards the lateinit sdkPreference, which would throw if read
        // before init.
        service?.let {
            return if (sdkPreference.preferences.contains("KEY_AUTO_UPDATE_OPT_IN")) sdkPreference.preferences.getBoolean("KEY_AUTO_UPDATE_OPT_IN", false)
            else null
        } ?: throw IgniteServiceSdkException("Service SDK is not initialized. Please, call init() first")
    }

    /**
     * Return checkInstallSource from the host app
     * @return [Boolean] true (install source is validated) or false (install source is not validated) or null (no preference has been saved.)
     */
    @Throws(IgniteServiceSdkException::class)
    fun getIsCheckInstallSourceEnabled(): Boolean? {
        service?.let {
            return sdkPreference.getCheckInstallSource()
        } ?: throw IgniteServiceSdkException("Service SDK is not initialized. Please, call init() first")
    }

    /**
     * Returns the oneDTID from the service.
     * Fetches the data from the key-value store, if it already exists and has not expired.
     * Using the [propertyCallback] we can get a success callback.
     * @param propertyCallback [IResponseCallback]
     */
    @Throws(IgniteServiceSdkException::class, JSONException::class)
    fun getOneDTID(propertyCallback: IResponseCallback) {
        service?.let {
            val propertyDetailsJson = if (sdkPreference.preferences.contains("KEY_ONE_DT_ID")) {
                sdkPreference.preferences.getString("KEY_ONE_DT_ID", "")
            } else null

            val propertyDetails = if (propertyDetailsJson != null) {
                JsonUtils.fromJson(propertyDetailsJson, PropertyDetails::class)
            } else null

            // Despite the name, this holds epoch seconds, so the cached expiration is treated as
            // seconds since the epoch. The cached value is used only while its expiration is
            // strictly later than now; otherwise the service is asked again.
            val currentMillis = Instant.now().epochSecond
            if (propertyDetails != null && propertyDetails.expiration > currentMillis) {
                propertyCallback.onSuccess(
                    PropertiesResponse(
                        propertyDetails,
                        PropertyType.DTID
                    )
                )
            } else {
                it.getProperty("onedtid", callback = propertyCallback)
            }
        } ?: throw IgniteServiceSdkException("Service SDK is not initialized. Please, call init() first")
    }

    /**
     * Returns a instance of [IIgniteService]
     * @return [IIgniteService]
     */
    fun instance() : IIgniteService =
        service ?: throw IgniteServiceSdkException("Service SDK is not initialized. Please, call init() first")

    /**
     * Only DTID responses are persisted; other property types are ignored. Throws if called before
     * init, since sdkPreference is lateinit.
     */
    internal fun savePropertyToPreference(property: PropertiesResponse) {
        when (property.type) {
            PropertyType.DTID -> {
                sdkPreference.saveOneDtId(property.propertyDetails)
            }
            else -> { /** Do nothing **/ }
        }
    }

    /**
     * Set auto update from the host app
     * @param autoUpdateEnabled [Boolean] true to opt in for auto update
     * @param checkInstallSource [Boolean] true to validate app install source, false to not validate app install source or null to not fetch install source (user has not opted in for auto update)
     * @param mmpUrl [String] MMP Url
     * @param metadata [Bundle] extra metadata from host app
     */
    @Throws(IgniteServiceSdkException::class)
    fun setAutoUpdateEnabled(autoUpdateEnabled: Boolean, checkInstallSource: Boolean? = false, mmpUrl: String? = null, metadata: Bundle? = null) {
        service?.let {
            sdkPreference.saveAutoUpdateOptIn(autoUpdateEnabled)
            Log.d(TAG, "User Opted In For Auto Updated = $autoUpdateEnabled")
            sdkPreference.saveCheckInstallSource(checkInstallSource)
            Log.d(TAG, "User Opted In For Check Install Source = $checkInstallSource")
            sdkPreference.saveMmpUrl(mmpUrl)
            Log.d(TAG, "MMP URL Saved $mmpUrl")
            // When metadata is null, the safe call yields null and toString() turns it into the
            // text "null", so that text is what gets saved rather than a missing value.
            val metadataJson = metadata?.let { m -> JsonUtils.bundleToJson(m) }.toString()
            sdkPreference.saveMetadata(metadataJson)
            Log.d(TAG, "Metadata Saved $metadataJson")
            // Runs after the new choice is saved, so the job follows the latest opt-in value.
            checkAndScheduleAppUpdateJob(autoUpdateEnabled)
        } ?: throw IgniteServiceSdkException("Service SDK is not initialized. Please, call init() first")
    }
}
