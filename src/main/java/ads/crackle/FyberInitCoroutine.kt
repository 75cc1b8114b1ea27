/*
 * Reads the Fyber app id from the app's manifest meta-data and initializes the Fyber marketplace
 * SDK with it, setting video muting from cfg first. onInitialized runs once the SDK calls back,
 * whatever the init status. If the meta-data, key or "s6=" entry is missing, nothing is
 * initialized and onInitialized is never called. runCatching discards exceptions such as a failed
 * package lookup.
 */
package ads.crackle

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Bundle
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.fyber.inneractive.sdk.external.OnFyberMarketplaceInitializedListener
import tech.jalvalor.core_sdk.core.SdkConfig4

/**
 * The status is ignored, so both a successful and a failed init invoke onInitialized.
 */
private fun onFyberInit(
    onInitialized: () -> Unit,
    fyberInitStatus: OnFyberMarketplaceInitializedListener.FyberInitStatus
) {
    onInitialized.invoke()
}

suspend fun fyberInit(context: Context, cfg: SdkConfig4, onInitialized: () -> Unit) {
    runCatching {
        // Without GET_META_DATA, Android leaves metaData null and the key could not be found.
        val appInfo: ApplicationInfo? =
            context.packageManager?.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            )
        val bundle: Bundle? = appInfo?.metaData
        // The Fyber app id is the "s6=" entry of the "~~~"-separated crackle_key meta-data
        bundle?.getString("crackle_key")
            ?.split("~~~")
            ?.firstOrNull { it.contains("s6=") }
            ?.substringAfter("s6=")
            .orEmpty()
            .let {
                // The id is empty when any step of the chain yielded null; for example,
                // "a~~~s6=xyz" would give "xyz".
                if (it.isNotEmpty()) {
                    // Video is muted only when cfg.appVolume is zero.
                    val muteVideo = cfg.appVolume.toFloat() == 0f
                    InneractiveAdManager.setMuteVideo(muteVideo)
                    // Inside the completion lambda, it is the init status, which shadows the app
                    // id used above.
                    InneractiveAdManager.initialize(
                        context,
                        it
                    ) { onFyberInit(onInitialized, it) }
                }
            }
    }
}
