// Stand-in for the Usercentrics Android SDK (com.usercentrics.sdk:usercentrics-ui, an AAR, not served as a jar): the logo view; the stand-in downloads no image, so there is no download to cancel.
package com.usercentrics.sdk.ui.components

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

open class UCImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {
    fun cancelJob() {
    }
}
