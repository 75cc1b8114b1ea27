/*
 * Rebuilds an Impression from a Parcel by reading two strings in sequence, and makes empty
 * Impression arrays.
 */
package app.tracking.events

import android.os.Parcel
import android.os.Parcelable
import tech.jalvalor.cracklertbsdk.vast.Impression

class ImpressionCreator : Parcelable.Creator<Impression> {
    /**
     * If either string read is null, the !! throws a NullPointerException.
     */
    override fun createFromParcel(parcel: Parcel): Impression =
        Impression(parcel.readString()!!, parcel.readString()!!)
    override fun newArray(size: Int): Array<Impression?> = arrayOfNulls(size)
}
