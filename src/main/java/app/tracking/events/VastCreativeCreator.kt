/*
 * Rebuilds a Linear from a Parcel in this order: a string, a counted list of MediaFiles, an int,
 * then a counted map of string keys to string lists.
 */
package app.tracking.events

import android.os.Parcel
import android.os.Parcelable
import tech.jalvalor.cracklertbsdk.vast.Linear
import tech.jalvalor.cracklertbsdk.vast.MediaFile

class VastCreativeCreator : Parcelable.Creator<Linear> {
    // Arguments are read from the parcel in constructor order
    override fun createFromParcel(parcel: Parcel): Linear = Linear(
        parcel.readString()!!,
        List(parcel.readInt()) { MediaFile.CREATOR.createFromParcel(parcel) },
        parcel.readInt(),
        parcel.readInt().let { size ->
            val map = LinkedHashMap<String, ArrayList<String>>(size)
            // Each entry is a key string followed by its list; LinkedHashMap keeps the parcel's
            // order, and a repeated key overwrites the earlier entry.
            repeat(size) { map[parcel.readString()!!] = parcel.createStringArrayList()!! }
            map
        }
    )
    override fun newArray(size: Int): Array<Linear?> = arrayOfNulls(size)
}
