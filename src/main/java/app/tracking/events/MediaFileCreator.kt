package app.tracking.events

import android.os.Parcel
import android.os.Parcelable
import tech.jalvalor.cracklertbsdk.vast.MediaFile

class MediaFileCreator : Parcelable.Creator<MediaFile> {
    // Read in MediaFile.writeToParcel's order: three strings, three ints, the url.
    override fun createFromParcel(parcel: Parcel): MediaFile = MediaFile(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!
    )
    override fun newArray(size: Int): Array<MediaFile?> = arrayOfNulls(size)
}
