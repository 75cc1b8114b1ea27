/*
 * Carries a companion ad's size, MIME type, resource URL and click URLs, and flattens them into an
 * Android Parcel. writeToParcel emits the seven fields in declaration order, so the CREATOR's
 * reader has to consume them in that same order.
 */
package tech.jalvalor.cracklertbsdk.vast

import android.os.Parcel
import android.os.Parcelable
import app.tracking.events.CompanionAdCreator

data class CompanionAd(
    val id: String,
    val width: String,
    val height: String,
    var mimeType: String = "",
    var staticResourceUrl: String? = null,
    var clickThroughUrl: String? = null,
    val clickTrackingUrls: MutableList<String>
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(width)
        out.writeString(height)
        out.writeString(mimeType)
        out.writeString(staticResourceUrl)
        out.writeString(clickThroughUrl)
        out.writeStringList(clickTrackingUrls)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CompanionAd> = CompanionAdCreator()
    }
}
