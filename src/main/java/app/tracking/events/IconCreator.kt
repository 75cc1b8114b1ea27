package app.tracking.events

import android.os.Parcel
import android.os.Parcelable
import tech.jalvalor.cracklertbsdk.vast.Icon

class IconCreator : Parcelable.Creator<Icon> {
    // Read in Icon.writeToParcel's order, the click-tracking list before the click-through url.
    override fun createFromParcel(parcel: Parcel): Icon = Icon(
        program = parcel.readString()!!,
        width = parcel.readString()!!,
        height = parcel.readString()!!,
        xPosition = parcel.readString()!!,
        yPosition = parcel.readString()!!,
        staticResourceUrl = parcel.readString(),
        mimeType = parcel.readString()!!,
        clickTrackingUrls = parcel.createStringArrayList()!!,
        clickThroughUrl = parcel.readString()
    )
    override fun newArray(size: Int): Array<Icon?> = arrayOfNulls(size)
}
