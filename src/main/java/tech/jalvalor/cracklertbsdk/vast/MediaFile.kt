/*
 * Describes one media file with its type, delivery, bitrate, dimensions and URL, and serialises it
 * into a Parcel. Linear embeds it by calling writeToParcel directly, and it adds no tag of its
 * own.
 */
package tech.jalvalor.cracklertbsdk.vast

import android.os.Parcel
import android.os.Parcelable
import app.tracking.events.MediaFileCreator

data class MediaFile(
    val id: String,
    val type: String,
    val delivery: String,
    val bitrate: Int,
    val width: Int,
    val height: Int,
    val url: String
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(type)
        out.writeString(delivery)
        out.writeInt(bitrate)
        out.writeInt(width)
        out.writeInt(height)
        out.writeString(url)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MediaFile> = MediaFileCreator()
    }
}
