/*
 * Sets up the shared bid session state once. It creates a random session ID and stores the app ID.
 * It reads IAB consent values from the default shared preferences into User and Regulation,
 * together with the SDK's coppa flag. It installs BidApi and then starts device initialization
 * with the caller's listener wrapped in InitCallbackAdapter. Any throwable is caught and logged,
 * so init never throws to its caller.
 */
package app.rtb.bidder

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.util.Log
import app.lorvotro.BidApi
import ad.device.DeviceCache
import java.util.UUID
import callanix.SdkInitConfig
import tech.jalvalor.cracklertbsdk.CrackleRtbSdk
import tech.jalvalor.cracklertbsdk.bidmanager.data.info.App
import tech.jalvalor.cracklertbsdk.bidmanager.data.info.Regulation
import tech.jalvalor.cracklertbsdk.bidmanager.data.info.User

internal object RtbCallaNix {
    fun init(context: Context, appId: String, listener: SdkInitConfig) {
        try {
            // Setup runs only while no session ID is set. The ID is assigned first and cleared
            // again if a step below throws, so a later call repeats setup.
            if (BidSession.sessionID == null) {
                val sessionID = UUID.randomUUID().toString()
                BidSession.sessionID = sessionID
                BidSession.app = App(appId)
                val sharedPref: SharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(context)
                // Missing keys fall back to an empty string or 0. getString is nullable in Kotlin,
                // so the elvis fallbacks below keep these fields non-null.
                val IABTCF_TCString = sharedPref.getString("IABTCF_TCString", "")
                val IABTCF_gdprApplies = sharedPref.getInt("IABTCF_gdprApplies", 0)
                val IABGPP_HDR_GppString = sharedPref.getString("IABGPP_HDR_GppString", "")
                val IABUSPrivacy_String = sharedPref.getString("IABUSPrivacy_String", "")
                // The generated session ID is also passed to User as its identifier.
                BidSession.user = User(sessionID, IABTCF_TCString ?: "")
                BidSession.regulation = Regulation(
                    CrackleRtbSdk.coppa,
                    IABTCF_gdprApplies,
                    IABGPP_HDR_GppString ?: "",
                    IABUSPrivacy_String ?: ""
                )
                // Device initialization starts only after every session field above is assigned.
                BidSession.bidApi = BidApi
                DeviceCache.initializer.initialize(
                    context,
                    InitCallbackAdapter(listener)
                )
            }
        } catch (e: Throwable) {
            // errors during setup are logged and the session is reset
            BidSession.sessionID = null
            Log.e("RtbCallaNix", "Setup failed", e)
        }
    }
}
