/*
 * Cancels the job of a logo image found by view id; a missing view is silently ignored.
 */
package app.consent.ui

import androidx.appcompat.widget.LinearLayoutCompat
import com.usercentrics.sdk.ui.components.UCImageView

fun LinearLayoutCompat.cancelLogoDownload(id: Int) {
    this.findViewById<UCImageView?>(id)?.cancelJob()
}
