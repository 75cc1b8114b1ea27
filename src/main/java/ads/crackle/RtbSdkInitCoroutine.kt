/*
 * Initializes the RTB SDK with the app's package name, wrapping onInitListener in
 * RtbSdkInitListener; runCatching discards any thrown exception.
 */
package ads.crackle

import android.content.Context
import tech.jalvalor.cracklertbsdk.CrackleRtbSdk

suspend fun rtbSdkInit(context: Context, onInitListener: () -> Unit) {
    runCatching {
        val listener = RtbSdkInitListener(onInitListener)
        CrackleRtbSdk.init(context, context.packageName, listener)
    }
}
