/*
 * Builds the session request from app identity, device data, regulatory flags and SDK settings,
 * all read from injected services. createSessionRequest assembles each part, and the device part
 * suspends while the advertising ID utility resolves a third-party ID. The class is also the
 * advertising-ID callback: onAdvertisingIdRetrieve stores the ID and, once setSessionManager has
 * supplied a context, asks the session manager for a session a single time. Because the stored ID
 * is read when each request is built, requests made before the callback use the initial value.
 */
package com.evtavio.sdk.managers

import android.content.Context
import com.evtavio.sdk.data.requests.App
import com.evtavio.sdk.data.requests.EvtavioSessionRequest
import com.evtavio.sdk.data.requests.Device
import com.evtavio.sdk.data.requests.Regs
import com.evtavio.sdk.data.requests.Sdk
import com.evtavio.sdk.data.requests.SdkName
import com.evtavio.sdk.data.requests.Settings
import com.evtavio.sdk.data.requests.ThirdPartyDeviceID
import com.evtavio.sdk.interfaces.utility.IAdvertisingIdClientCallback
import com.evtavio.sdk.interfaces.utility.IAdvertisingIdUtility
import com.evtavio.sdk.interfaces.utility.IDeviceUtility
import com.evtavio.sdk.interfaces.utility.IRegulatoryService
import com.evtavio.sdk.services.VolumeService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class SessionRequestBuilder(
    private val deviceUtility: IDeviceUtility,
    private val regulatoryService: IRegulatoryService,
    private val evtavioSettings: EvtavioSettings,
    private val sdkVersion: String,
    private val advertisingIdUtility: IAdvertisingIdUtility,
    private val volumeService: VolumeService,
    private val deviceId: String,
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO)
) : ISessionRequestBuilder, IAdvertisingIdClientCallback {

    /**
     * Replaced by onAdvertisingIdRetrieve; createDevice reads whatever value is held when a
     * request is built.
     */
    private var advertisingId = ""

    // Set once a session has been requested from onAdvertisingIdRetrieve,
    // so that the request is only made once.
    private var sessionRequested: Boolean = false

    // Context and SessionManager used to request a session once
    // an advertising ID has been retrieved.
    private var context: Context? = null
    private var sessionManager: SessionManager? = null


    private suspend fun createDevice(context: Context): Device {
        // The third-party ID comes from the stored advertising ID, the device ID and the COPPA
        // flag, and is resolved before the device object is built.
        val thirdPartyId: ThirdPartyDeviceID = advertisingIdUtility.fetchAdvertisingId(advertisingId, deviceId, regulatoryService.coppaApplies)

        // Volume is read from the volume service at the moment the request is built, not cached
        // here.
        return deviceUtility.createDevice(
            context,
            thirdPartyDeviceId = thirdPartyId,
            deviceId = deviceId,
            volume = volumeService.currentVolume,
            coppaApplies = regulatoryService.coppaApplies
        )

    }

    private fun createRegs(): Regs {
        return Regs(
            gdprApplies = regulatoryService.gdprApplies,
            coppaApplies = regulatoryService.coppaApplies,
            gppString = regulatoryService.gppString,
            tcString = regulatoryService.tcString,
            usPrivacy = regulatoryService.usPrivacyString,
            gppSid = regulatoryService.getGppSidString()
        )
    }

    private fun createSdk(): Sdk {
        return Sdk(
            sdkName = SdkName.ANDROID,
            sdkVersion = sdkVersion,
            settings = Settings(
                backgroundMode = evtavioSettings.getBackgroundModeEnabled(),
                geolocation = evtavioSettings.getSendGeoLocation(),
                sendConsentStrings = regulatoryService.sendConsentStrings,
                trackingPreference = evtavioSettings.getTrackingPreference()
            )

        )
    }

    override suspend fun createSessionRequest(context: Context): EvtavioSessionRequest {
        val app = App(
            bundleId = evtavioSettings.getBundleId(),
            packageId = context.packageName,
            appVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionName
                ?: "unknown"
        )
        val sdk = createSdk()
        val regs = createRegs()

        return EvtavioSessionRequest(
            app = app,
            device = createDevice(context),
            sdk = sdk,
            regulatory = regs
        )
    }


    override fun onAdvertisingIdRetrieve(advertisingId: String) {
        // Store the retrieved advertising ID for future requests.
        this.advertisingId = advertisingId
        // Runs on coroutineScope, which defaults to the IO dispatcher, so this callback returns
        // without waiting for the fetch.
        coroutineScope.launch { advertisingIdUtility.fetchAdvertisingId(advertisingId, deviceId, regulatoryService.coppaApplies) }


        // Request a session once, provided a context has been set.
        if (!sessionRequested) {
            // If no context has been set yet, the flag stays false, so a later callback can still
            // trigger the request.
            context?.let {
                // The flag is set before requesting, so a repeated callback cannot request a
                // second session.
                sessionRequested = true
                sessionManager?.requestSession(it)
            }
        }

    }

    /**
     * Sets both fields together, so a non-null context always comes with a session manager for
     * onAdvertisingIdRetrieve.
     */
    fun setSessionManager(
        sessionManager: SessionManager,
        context: Context
    ) {
        this.sessionManager = sessionManager
        this.context = context
    }

}
