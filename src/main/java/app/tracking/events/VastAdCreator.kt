/*
 * Rebuilds a VastAd from a Parcel, handing nested Impression, Linear, Icon, CompanionAd and
 * Verification objects to their own CREATOR.
 */
package app.tracking.events

import android.os.Parcel
import android.os.Parcelable
import tech.jalvalor.cracklertbsdk.vast.CompanionAd
import tech.jalvalor.cracklertbsdk.vast.Icon
import tech.jalvalor.cracklertbsdk.vast.Impression
import tech.jalvalor.cracklertbsdk.vast.Linear
import tech.jalvalor.cracklertbsdk.vast.Verification
import tech.jalvalor.cracklertbsdk.vast.VastAd

/**
 * Nested lists are read as an int count followed by that many items. Linear is preceded by an int
 * flag where 0 means null, and verifications by a flag and then a count, so the writer must emit
 * the same layout or every later read shifts. Required strings and string lists throw if null.
 */
class VastAdCreator : Parcelable.Creator<VastAd> {
    // Arguments are read from the parcel in constructor order
    override fun createFromParcel(parcel: Parcel): VastAd = VastAd(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()!!,
        MutableList(parcel.readInt()) { Impression.CREATOR.createFromParcel(parcel) },
        parcel.createStringArrayList()!!,
        if (parcel.readInt() == 0) null else Linear.CREATOR.createFromParcel(parcel),
        List(parcel.readInt()) { Icon.CREATOR.createFromParcel(parcel) },
        List(parcel.readInt()) { CompanionAd.CREATOR.createFromParcel(parcel) },
        parcel.readString(),
        parcel.createStringArrayList()!!,
        if (parcel.readInt() == 0) null else List(parcel.readInt()) { Verification.CREATOR.createFromParcel(parcel) }
    )
    override fun newArray(size: Int): Array<VastAd?> = arrayOfNulls(size)
}
