/*
 * Prepares an Open Measurement session for an interstitial video ad. It registers the partner and
 * reads the bundled OM SDK script from the app assets. It then turns each of the ad's verification
 * entries into a VerificationScriptResource. Finally it stores a session configuration and a
 * native session context on the interstitial. Failures are swallowed rather than thrown.
 */
package app.tracking.events

import com.iab.omid.library.crackletech.adsession.AdSessionConfiguration
import com.iab.omid.library.crackletech.adsession.AdSessionContext
import com.iab.omid.library.crackletech.adsession.CreativeType
import com.iab.omid.library.crackletech.adsession.ImpressionType
import com.iab.omid.library.crackletech.adsession.Owner
import com.iab.omid.library.crackletech.adsession.Partner
import com.iab.omid.library.crackletech.adsession.VerificationScriptResource
import java.net.URL
import tech.jalvalor.cracklertbsdk.vast.ShowInterstitial

internal suspend fun setUpOmidSession(
    interstitial: ShowInterstitial,
    customReferenceData: String
) {
    try {
        interstitial.partner = Partner.createPartner(
            "crackletech",
            "1.5.2"
        )

        // If this asset read throws, the partner stays set but neither the configuration nor the
        // context is assigned.
        interstitial.assets.open("omid/Service/omsdk-v1.js").bufferedReader().use { it.readText() }
            .let { jsScriptAsString ->
                try {
                    val verificationParamsList: MutableList<VerificationScriptResource> =
                        ArrayList()
                    // With no ad or no verification list, the loop runs zero times and the context
                    // gets an empty resource list.
                    repeat(interstitial.vastAd?.adVerificationUrls?.size ?: 0) { index ->
                        interstitial.vastAd?.adVerificationUrls?.get(index).let { verificationParam ->
                            val vendorKey = verificationParam?.vendor.toString()
                            // A null jsResource becomes the text "null", which URL rejects; such
                            // an entry is left out of the verification list.
                            val verificationParametersUrl = verificationParam?.jsResource.toString()
                            val url = runCatching { URL(verificationParametersUrl) }.getOrNull() ?: return@let
                            val resource =
                                VerificationScriptResource.createVerificationScriptResourceWithParameters(
                                    vendorKey,
                                    url,
                                    verificationParam?.params
                                )
                            verificationParamsList.add(resource)
                        }
                    }
                    val creativeType = CreativeType.VIDEO
                    val impressionType = ImpressionType.ONE_PIXEL
                    val owner = Owner.NATIVE

                    // Both the impression owner and the media-event owner are NATIVE, and the last
                    // argument leaves verification scripts not isolated.
                    interstitial.adSessionConfiguration =
                        AdSessionConfiguration.createAdSessionConfiguration(
                            creativeType, impressionType, owner, owner, false
                        )
                    interstitial.adSessionContext =
                        AdSessionContext.createNativeAdSessionContext(
                            interstitial.partner, jsScriptAsString, verificationParamsList,
                            customReferenceData, null
                        )
                } catch (e: Exception) {
                }
            }
    } catch (e: Exception) {
    }
}
