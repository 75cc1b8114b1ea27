package ads.crackle

import android.content.Context
import android.content.pm.PackageManager
import com.mbridge.msdk.out.MBridgeSDKFactory
import tech.jalvalor.core_sdk.core.SdkConfig4

class CrackleKeyInitializer(private val context: Context, private val config: SdkConfig4) {
    fun initialize() {
        try {
            // Missing meta-data or no "s5=" part leaves mintegralAppId empty, which skips Mintegral init.
            // For example, "a=1~~~s5=xyz" gives "xyz".
            val appInfo = context.packageManager?.getApplicationInfo(
                context.packageName, PackageManager.GET_META_DATA
            )
            // The Mintegral app id is the "s5=" entry of the "~~~"-separated "crackle_key" meta-data.
            val mintegralAppId = appInfo?.metaData?.getString("crackle_key").orEmpty()
                .split("~~~").firstOrNull { e -> e.contains("s5=") }?.substringAfter("s5=").orEmpty()
            if (mintegralAppId.isNotEmpty()) {
                val mBridgeSdk = MBridgeSDKFactory.getMBridgeSDK()
                mBridgeSdk.init(
                    mBridgeSdk.getMBConfigurationMap(
                        mintegralAppId, "YOUR_MINTEGRAL_APP_KEY"
                    ), context, MintegralInitListener()
                )
                val enabled = config.enabled
                if (enabled != null) {
                    // Do-not-track is set to the inverse of enabled. A null enabled leaves it
                    // untouched.
                    mBridgeSdk.setDoNotTrackStatus(
                        context, !enabled
                    )
                }


                // This mutes video ads only when the app volume is exactly zero and never clears it.
                if (config.appVolume.toFloat() == 0f) {
                    SdkInitState.muted.set(true)
                }
            }
        } catch (_: Throwable) {
        }
    }
}
