/*
 * Aggregates a whole ad and writes it into one Parcel: its impressions, error URLs, optional
 * linear creative, icons, companions, click URLs and optional verification list. Linear, Icon and
 * CompanionAd are written through their own writeToParcel. Impressions and verifications are
 * written as inline strings, so VastAdCreator must mirror each layout.
 */
package tech.jalvalor.cracklertbsdk.vast

import android.os.Parcel
import android.os.Parcelable
import app.tracking.events.VastAdCreator

data class VastAd(
    val id: String,
    val adSystem: String,
    val vastURL: String?,
    val adTitle: String,
    val impressions: MutableList<Impression>,
    val errorUrl: MutableList<String>,
    val linear: Linear?,
    var icons: List<Icon>,
    var companionAds: List<CompanionAd>,
    var clickThroughUrl: String?,
    val clickTrackingUrls: MutableList<String>,
    var adVerificationUrls: List<Verification>?
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(adSystem)
        out.writeString(vastURL)
        out.writeString(adTitle)
        // Each impression adds its id and then its url after the count. Two impressions give 2,
        // id1, url1, id2, url2.
        out.writeInt(impressions.size)
        for (imp in impressions) {
            out.writeString(imp.id)
            out.writeString(imp.url)
        }
        out.writeStringList(errorUrl)
        // An int flag precedes the optional Linear, 0 for null and 1 for present, because nothing
        // else in the stream marks its absence.
        if (linear == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            linear.writeToParcel(out, flags)
        }
        out.writeInt(icons.size)
        for (icon in icons) icon.writeToParcel(out, flags)
        out.writeInt(companionAds.size)
        for (comp in companionAds) comp.writeToParcel(out, flags)
        out.writeString(clickThroughUrl)
        out.writeStringList(clickTrackingUrls)
        // The value is copied to a local so the null check smart-casts; a mutable var property
        // cannot be smart-cast.
        val verifications = adVerificationUrls
        if (verifications == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(verifications.size)
            for (res in verifications) {
                out.writeString(res.vendor)
                out.writeString(res.jsResource)
                out.writeString(res.params)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VastAd> = VastAdCreator()
    }
}
