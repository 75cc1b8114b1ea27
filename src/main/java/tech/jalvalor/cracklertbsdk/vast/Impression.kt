/*
 * Pairs an impression id with its URL and writes both strings into a Parcel, id first. VastAd
 * writes the same two fields inline rather than calling this method.
 */
package tech.jalvalor.cracklertbsdk.vast

import android.os.Parcel
import android.os.Parcelable
import app.tracking.events.ImpressionCreator

data class Impression(
    val id: String,
    val url: String
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(url)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Impression> = ImpressionCreator()
    }
}
