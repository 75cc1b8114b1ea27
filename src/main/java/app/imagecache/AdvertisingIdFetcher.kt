/*
 * Looks up the device advertising ID on the IO dispatcher and wraps it as a result. Any failure to
 * reach Google Play Services, including the library being absent at runtime, is logged and yields
 * NoAdIdResult instead of throwing.
 */
package app.imagecache

import android.content.Context
import app.resources.R
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun fetchAdvertisingId(context: Context): AdIdResult {
    return withContext(Dispatchers.IO) {
        val adInfo = try {
            AdvertisingIdClient.getAdvertisingIdInfo(context)
        } catch (e: GooglePlayServicesNotAvailableException) {
            HyprMXLog.d("Google Play Services not available on device.")
            null
        } catch (e: NoClassDefFoundError) {
            HyprMXLog.d("Google Play Services not linked.")
            null
        } catch (e: Throwable) {
            HyprMXLog.d("There was a problem retrieving GAID: $e ")
            null
        }
        // A null ID keeps the tracking flag but substitutes a string resource, so GoogleAdIdResult
        // never holds null.
        adInfo?.run {
            GoogleAdIdResult(isLimitAdTrackingEnabled, id ?: context.getString(R.string.hyprmx_gaid_fallback))
        } ?: NoAdIdResult
    }
}
