// Stand-in for the HyprMX SDK (com.hyprmx.android:HyprMX-SDK, not served): the SDK's public entry, which the SDK's own HyprMXImpl implements.
package com.hyprmx.android.sdk.core

import android.content.Context
import com.hyprmx.android.sdk.consent.ConsentStatus
import com.hyprmx.android.sdk.placement.Placement

interface HyprMXIf {
    suspend fun initialize(context: Context, distributorId: String): InitResult

    fun initialize(context: Context, distributorId: String, listener: HyprMXInitializationListener)

    fun enableTestMode()

    fun getInitializationState(): HyprMXState

    fun getPlacement(placementName: String): Placement

    fun getPlacements(): Set<Placement>

    fun sessionToken(): String?

    fun setAgeRestrictedUser(ageRestricted: Boolean)

    fun setAudioAdListener(callback: HyprMXAudioAdListener?)

    fun setConsentStatus(consentStatus: ConsentStatus)

    fun setMediationProvider(name: String?, version: String?, adapterVersion: String?)

    fun setUnityVersion(unityVersion: String?)

    fun setUserExtras(key: String, value: String?)

    interface HyprMXInitializationListener {
        fun onInitialized(result: InitResult)
    }

    /** Told when the SDK's ads start and stop playing audio. */
    interface HyprMXAudioAdListener
}
