package tech.jalvalor.cracklertbsdk

import android.content.Context
import app.rtb.bidder.RtbCallaNix
import callanix.SdkInitConfig
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbSdkInitListener

/**
 * The RTB SDK's entry. initialized turns true once the device snapshot is taken and OMID is activated; coppa
 * is the COPPA flag sent with every bid request.
 */
object CrackleRtbSdk {
    @JvmStatic
    var initialized: Boolean = false

    @JvmStatic
    var coppa: Int = 0

    @JvmStatic
    fun init(context: Context, appId: String, listener: CrackleRtbSdkInitListener) {
        RtbCallaNix.init(context.applicationContext, appId, SdkInitConfig(listener, context.applicationContext))
    }
}
