package tech.jalvalor.core_sdk

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import androidx.annotation.Keep
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.ads2.AdCacheManager
import app.ads2.AuctionUtils
import app.ads2.SdkInitializer
import app.ads2.ValdeRiaTracker
import app.ads2.loadCacheAd
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdLifecycleObserver
import tech.jalvalor.core_sdk.core.SdkConfig4
import tech.jalvalor.core_sdk.network.ApiClient
import tech.jalvalor.core_sdk.ssp.SSP

/**
 * The SDK's entry: the host calls init once from its Application, with the manifest meta-data
 * "crackle_key" holding the SSP keys ("s3=...~~~s5=...").
 */
@Keep
object CrackleSdk {

    private val lifecycleRegistered = AtomicBoolean(false)

    /**
     * What the host passed to init; handed to each SSP as it starts.
     */
    @Volatile
    var initializationInfo = SdkConfig4()
        private set

    @JvmStatic
    @JvmOverloads
    fun init(context: Context, initializationInfo: SdkConfig4 = SdkConfig4(), onComplete: Runnable? = null) {
        val appContext = context.applicationContext ?: context
        this.initializationInfo = initializationInfo
        ValdeRiaTracker.startTime.set(System.currentTimeMillis())
        if (lifecycleRegistered.compareAndSet(false, true)) {
            (appContext as? Application)?.registerActivityLifecycleCallbacks(AdLifecycleObserver())
        }
        runCatching {
            appContext.packageManager.getApplicationInfo(appContext.packageName, PackageManager.GET_META_DATA)
                .metaData?.getString("crackle_api_base")?.let { ApiClient.baseUrl = it }
        }
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            SdkInitializer.initialize(appContext, onComplete)
        }
    }

    /**
     * An SSP whose init has finished starts serving requests.
     */
    fun setupSsp(context: Context, ssp: SSP) {
        synchronized(AdCacheManager.sspMap) { AdCacheManager.sspMap[ssp.name] = ssp }
    }

    /**
     * A new config changes the ad units and their SSPs, so earlier SSP rankings no longer hold.
     */
    fun onConfigUpdated() {
        AuctionUtils.cachedList.clear()
    }

    /**
     * Fills the cache for the ad units that have room in it.
     */
    fun loadAdUnits(context: Context, adUnits: List<AdConfig2>) {
        adUnits.filter { AdCacheManager.hasCapacityFor(it) }.forEach { loadCacheAd(it, context) }
    }
}
