/*
 * Names a verification vendor with its optional script resource and parameters, and writes all
 * three strings into a Parcel. VastAd writes these same fields inline rather than calling this
 * method.
 */
package tech.jalvalor.cracklertbsdk.vast

import android.os.Parcel
import android.os.Parcelable
import app.tracking.events.VerificationResourceCreator

data class Verification(
    val vendor: String,
    var jsResource: String? = null,
    var params: String? = null
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(vendor)
        out.writeString(jsResource)
        out.writeString(params)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Verification> = VerificationResourceCreator()
    }
}
