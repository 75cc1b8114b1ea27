package tech.jalvalor.core_sdk.ads.nativeads

import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import androidx.annotation.Keep

/**
 * A loaded native ad: the network's own ad object, the id of the SSP that loaded it (placement),
 * its assets, and the views the network renders media into.
 */
@Keep
data class CrackleNativeAd(
    val ad: Any,
    val placement: String,
    val bidHandler: Any? = null,
    val headline: String? = null,
    val body: String? = null,
    val callToAction: String? = null,
    val starRating: Double? = null,
    val store: String? = null,
    val advertiser: String? = null,
    val icon: Uri? = null,
    val drawableIcon: Drawable? = null,
    val image: Uri? = null,
    val drawableImage: Drawable? = null,
    val mediaView: View? = null,
    val view: View? = null,
    val hasVideoContent: Boolean? = null
)
