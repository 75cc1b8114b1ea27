/*
 * Holds the device facts gathered once per process, together with the loaders that fill them. The
 * companion keeps the shared instance, the listener waiting for initialization and one
 * CacheInitializer. Each loader writes into the cache it is given and catches its own errors,
 * leaving "" or -1 in place.
 */
package ad.device

import android.content.Context
import android.provider.Settings
import android.telephony.TelephonyManager
import app.rtb.bidder.InitCallbackAdapter
import java.security.MessageDigest
import java.util.Locale
import kotlin.text.Charsets

/**
 * An empty string or -1 means the value is not yet known. CacheInitializer checks for "" to decide
 * which fields to fill from its fallbacks.
 */
internal class DeviceCache {
    var limitAdTracking: Int = 0
    var userAgent: String = ""
    var advertisingId: String = ""
    var brand: String = ""
    var model: String = ""
    var osVersion: String = ""
    var language: String = ""

    var screenHeight: Int = -1
    var screenWidth: Int = -1
    var mccMnc: String = ""

    var countryIso3: String = ""
    var densityDpi: Int = -1
    var androidIdHash: String = ""

    companion object {
        /**
         * Stays null until CacheInitializer.initialize runs, and that null check is what lets
         * initialization happen only once.
         */
        var instance: DeviceCache? = null

        var listener: InitCallbackAdapter? = null

        /**
         * A single shared initializer, so every caller that goes through it synchronizes on the
         * same lock.
         */
        val initializer: CacheInitializer = CacheInitializer()

        @JvmStatic
        fun fetchCountry(cache: DeviceCache, context: Context) {
            try {
                val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                val iso = tm.networkCountryIso
                // A network code such as "us" becomes "USA", and an empty code falls back to the
                // default locale's country. If isO3Country throws for a code with no three-letter
                // form, the field stays "".
                cache.countryIso3 = if (iso.isEmpty()) Locale.getDefault().isO3Country
                else Locale("", iso).isO3Country
            } catch (e: Throwable) {
            }
        }

        @JvmStatic
        fun loadAndroidId(cache: DeviceCache, context: Context) {
            // A null or failed lookup becomes "", and sha1Hex returns "" for that input, so no
            // hash of the empty string is ever stored.
            val raw = try {
                Settings.Secure.getString(
                    context.contentResolver,
                    Settings.Secure.ANDROID_ID
                ) ?: ""
            } catch (e: Throwable) {
                ""
            }
            try {
                cache.androidIdHash = sha1Hex(raw)
            } catch (e: Throwable) {
            }
        }

        @JvmStatic
        fun loadScreenMetrics(cache: DeviceCache, context: Context) {
            try {
                val metrics = context.resources.displayMetrics
                cache.densityDpi = metrics.densityDpi
                cache.screenHeight = metrics.heightPixels
                cache.screenWidth = metrics.widthPixels
            } catch (e: Throwable) {
            }
        }

        @JvmStatic
        fun sha1Hex(input: String): String {
            return try {
                if (input == "") return ""
                val md = MessageDigest.getInstance("SHA-1")
                md.update(input.toByteArray(Charsets.UTF_8))
                val sb = StringBuffer()
                for (b in md.digest()) {
                    // the 0x100 bit keeps a leading zero for bytes below 0x10
                    val hex = Integer.toHexString(b.toInt() and 0xff or 0x100)
                    // Byte 0x0a becomes 0x10a, which gives "10a", and dropping the first character
                    // leaves "0a". The 20 SHA-1 bytes give 40 hex characters.
                    sb.append(hex.substring(1))
                }
                sb.toString()
            } catch (e: Throwable) {
                ""
            }
        }
    }
}
