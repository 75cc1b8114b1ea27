package callbacks

import android.view.View

/**
 * Hands a loaded banner view to the AdMob custom event that asked for it.
 */
typealias BannerLoadedCallback = (View) -> Unit
