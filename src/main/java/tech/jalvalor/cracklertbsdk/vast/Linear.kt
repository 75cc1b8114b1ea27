/*
 * Holds a linear creative's duration, media files, skip offset and per-event tracking URL lists,
 * and flattens the whole tree into a Parcel.
 */
package tech.jalvalor.cracklertbsdk.vast

import android.os.Parcel
import android.os.Parcelable
import app.tracking.events.VastCreativeCreator

data class Linear(
    val duration: String,
    var mediaFiles: List<MediaFile>,
    val skipOffset: Int,
    val trackingEvents: MutableMap<String, ArrayList<String>>
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(duration)
        // Each collection is written with its length first, so the reader knows how many entries
        // follow. For example, two media files write 2, then the seven fields of each file.
        out.writeInt(mediaFiles.size)
        for (file in mediaFiles) file.writeToParcel(out, flags)
        out.writeInt(skipOffset)
        out.writeInt(trackingEvents.size)
        for ((event, list) in trackingEvents) {
            out.writeString(event)
            out.writeStringList(list)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Linear> = VastCreativeCreator()
    }
}
