/*
 * Carries an icon's program, size, position, resource and click data, and writes it into a Parcel
 * for Android's Parcelable transport.
 */
package tech.jalvalor.cracklertbsdk.vast

import android.os.Parcel
import android.os.Parcelable
import app.tracking.events.IconCreator

data class Icon(
    val program: String,
    val width: String,
    val height: String,
    val xPosition: String,
    val yPosition: String,
    var staticResourceUrl: String? = null,
    var mimeType: String = "",
    val clickTrackingUrls: MutableList<String>,
    var clickThroughUrl: String?
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * The order differs from CompanionAd: staticResourceUrl comes before mimeType, and
     * clickThroughUrl comes last, after the list. IconCreator must read in exactly this sequence.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(program)
        out.writeString(width)
        out.writeString(height)
        out.writeString(xPosition)
        out.writeString(yPosition)
        out.writeString(staticResourceUrl)
        out.writeString(mimeType)
        out.writeStringList(clickTrackingUrls)
        out.writeString(clickThroughUrl)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Icon> = IconCreator()
    }
}
