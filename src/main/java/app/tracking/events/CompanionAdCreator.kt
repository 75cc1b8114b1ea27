package app.tracking.events

import android.os.Parcel
import android.os.Parcelable
import tech.jalvalor.cracklertbsdk.vast.CompanionAd

class CompanionAdCreator : Parcelable.Creator<CompanionAd> {
    // Read in CompanionAd.writeToParcel's order.
    override fun createFromParcel(parcel: Parcel): CompanionAd = CompanionAd(
        id = parcel.readString()!!,
        width = parcel.readString()!!,
        height = parcel.readString()!!,
        mimeType = parcel.readString()!!,
        staticResourceUrl = parcel.readString(),
        clickThroughUrl = parcel.readString(),
        clickTrackingUrls = parcel.createStringArrayList()!!
    )
    override fun newArray(size: Int): Array<CompanionAd?> = arrayOfNulls(size)
}
