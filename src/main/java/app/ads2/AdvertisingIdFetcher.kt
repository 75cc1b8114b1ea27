package app.ads2

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient

/**
 * Reads the Google Play advertising ID.
 */
class AdvertisingIdFetcher(private val context: Context) {
    /** Returns an empty string when the ID can't be read. */
    fun fetch(): String = runCatching {
        // A null ID and any failure, including a call on the main thread, both yield an empty
        // string.
        AdvertisingIdClient.getAdvertisingIdInfo(context).id ?: ""
    }.getOrDefault("")
}
