/*
 * Builds the shared DeviceCache once per process and turns it into the Device record stored on
 * BidSession. initialize fills the cache on the calling thread with the country, screen metrics,
 * mcc-mnc and hashed Android ID. It then starts an IO coroutine that reads the advertising ID and
 * fills still-empty text fields from Build, the http.agent property and the default locale. That
 * coroutine builds the Device, starts OmidActivateCoroutine on the main dispatcher, sets the SDK's
 * initialized flag and calls the listener's completion callback. Errors are caught and ignored, so
 * a failed lookup leaves its field at the DeviceCache default.
 */
package ad.device

import ad.device.DeviceCache.Companion.fetchCountry
import ad.device.DeviceCache.Companion.instance
import ad.device.DeviceCache.Companion.loadAndroidId
import ad.device.DeviceCache.Companion.loadScreenMetrics
import android.content.Context
import app.rtb.bidder.BidSession
import app.rtb.bidder.InitCallbackAdapter
import android.os.Build
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import callanix.OmidActivateCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.cracklertbsdk.CrackleRtbSdk
import tech.jalvalor.cracklertbsdk.bidmanager.data.info.Device
import tech.jalvalor.cracklertbsdk.bidmanager.data.info.GeoCountry
import java.util.Locale

internal class CacheInitializer {

    /**
     * Only a call that finds instance null does any work; later calls return at once and their
     * listener is never stored or called. initialize returns before the Device is built, because
     * that work runs in the launched coroutine.
     */
    fun initialize(context: Context, listener: InitCallbackAdapter) {
        try {
            if (instance == null) {
                // The lock is this CacheInitializer, and instance is checked again inside it, so
                // two racing callers on the same initializer create only one cache.
                synchronized(this) {
                    if (instance == null) {
                        try {
                            // The listener is stored before the coroutine runs because the
                            // coroutine reads it from DeviceCache. If it is null, no Device is
                            // built and no completion is signalled.
                            DeviceCache.listener = listener
                            val created = DeviceCache()
                            // instance is published before its fields are filled, so a reader on
                            // another thread may still see the defaults ("" and -1) for a short
                            // time.
                            instance = created
                            fetchCountry(created, context)
                            instance?.let { loadScreenMetrics(it, context) }

                            try {
                                // The result joins the two codes with a dash: mcc 310 and mnc 260
                                // give "310-260". An undefined code reads as 0, giving "0-0".
                                instance?.mccMnc =
                                    "${context.resources.configuration.mcc}-${context.resources.configuration.mnc}"
                            } catch (e: Throwable) {
                            }

                            try {
                                instance?.let { deviceCache ->
                                    loadAndroidId(deviceCache, context)
                                }
                            } catch (e: Throwable) {
                            }

                            try {
                                instance?.let { deviceCache ->
                                    CoroutineScope(Dispatchers.IO).launch {
                                        try {
                                            val adInfo =
                                                AdvertisingIdClient.getAdvertisingIdInfo(context)
                                            // If the lookup throws, limitAdTracking stays 0 and
                                            // advertisingId stays "", and the coroutine still goes
                                            // on to build the Device.
                                            deviceCache.limitAdTracking =
                                                if (adInfo.isLimitAdTrackingEnabled) 1 else 0
                                            deviceCache.advertisingId = adInfo.id.toString()
                                        } catch (e: Throwable) {
                                        }

                                        DeviceCache.listener?.let { initListener ->
                                            try {
                                                // If instance is null here, a fresh cache is used
                                                // and every field comes from the fallbacks below.
                                                // Only the shared instance keeps the filled-in
                                                // values.
                                                val currentDeviceCache = instance ?: DeviceCache()

                                                // Each fallback fills a field only when it is still
                                                // "". Values that were already set are kept, and the
                                                // filled value is written back so later reads reuse
                                                // it.
                                                if (currentDeviceCache.userAgent == "") {
                                                    currentDeviceCache.userAgent =
                                                        System.getProperty("http.agent")
                                                            ?: ""
                                                }
                                                val userAgent = currentDeviceCache.userAgent
                                                val limitAdTracking =
                                                    currentDeviceCache.limitAdTracking

                                                if (currentDeviceCache.osVersion == "") {
                                                    currentDeviceCache.osVersion =
                                                        Build.VERSION.RELEASE
                                                }
                                                val osVersion = currentDeviceCache.osVersion

                                                if (currentDeviceCache.brand == "") {
                                                    currentDeviceCache.brand = Build.BRAND
                                                }
                                                val brand = currentDeviceCache.brand

                                                if (currentDeviceCache.model == "") {
                                                    currentDeviceCache.model = Build.MODEL
                                                }
                                                val model = currentDeviceCache.model

                                                val advertisingId =
                                                    currentDeviceCache.advertisingId
                                                val mccMnc = currentDeviceCache.mccMnc
                                                val screenHeight =
                                                    currentDeviceCache.screenHeight
                                                val screenWidth =
                                                    currentDeviceCache.screenWidth
                                                val densityDpi = currentDeviceCache.densityDpi
                                                // countryIso3 may still be "" if fetchCountry
                                                // failed, and GeoCountry is built with it all the
                                                // same.
                                                val country =
                                                    GeoCountry(currentDeviceCache.countryIso3)

                                                if (currentDeviceCache.language == "") {
                                                    currentDeviceCache.language =
                                                        Locale.getDefault().language
                                                }
                                                val language = currentDeviceCache.language

                                                val androidIdHash =
                                                    currentDeviceCache.androidIdHash

                                                // Device takes its arguments by position, so this
                                                // order must match its constructor. The literal
                                                // arguments are the same for every device.
                                                BidSession.device = Device(
                                                    userAgent,
                                                    limitAdTracking,
                                                    0,
                                                    1,
                                                    "Android",
                                                    osVersion,
                                                    brand,
                                                    model,
                                                    screenHeight,
                                                    screenWidth,
                                                    densityDpi,
                                                    1,
                                                    mccMnc,
                                                    advertisingId,
                                                    country,
                                                    language,
                                                    androidIdHash
                                                )

                                                val callbacks = initListener.callbacks
                                                val mainScope = CoroutineScope(Dispatchers.Main)
                                                // The activation is launched on the main dispatcher
                                                // and not awaited, so completion is reported without
                                                // waiting for it to finish.
                                                mainScope.launch {
                                                    (OmidActivateCoroutine(callbacks.appContext, null) as suspend CoroutineScope.() -> Unit).invoke(this)
                                                }

                                                // The flag is set before the callback, so the
                                                // listener already sees the SDK as initialized when
                                                // onInitializationComplete runs.
                                                CrackleRtbSdk.initialized = true

                                                callbacks.initListener.onInitializationComplete()

                                            } catch (e: Throwable) {
                                            }
                                        }
                                    }
                                }

                            } catch (e: Throwable) {
                            }

                        } catch (e: Throwable) {
                        }
                    }
                }
            }
        } catch (e: Throwable) {
        }
    }

}
