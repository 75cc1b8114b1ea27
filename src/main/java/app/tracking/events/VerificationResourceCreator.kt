/*
 * Rebuilds Verification objects from a Parcel and makes null-filled arrays of them.
 */
package app.tracking.events

import android.os.Parcel
import android.os.Parcelable
import tech.jalvalor.cracklertbsdk.vast.Verification

class VerificationResourceCreator : Parcelable.Creator<Verification> {
    override fun createFromParcel(parcel: Parcel): Verification? {
        // Three strings are read in the order they were written; a null first string throws.
        return Verification(
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString()
        )
    }

    override fun newArray(size: Int): Array<Verification?> {
        return arrayOfNulls(size)
    }
}
