package app.tracking.events

import com.iab.omid.library.crackletech.adsession.AdSessionConfiguration
import com.iab.omid.library.crackletech.adsession.AdSessionContext
import com.iab.omid.library.crackletech.adsession.CreativeType
import com.iab.omid.library.crackletech.adsession.ImpressionType
import com.iab.omid.library.crackletech.adsession.Owner
import com.iab.omid.library.crackletech.adsession.Partner
import com.iab.omid.library.crackletech.adsession.VerificationScriptResource
import tech.jalvalor.cracklertbsdk.vast.ShowRewarded
import tech.jalvalor.cracklertbsdk.vast.Verification
import java.net.URL
import java.util.ArrayList

/**
 * Sets up Open Measurement Verification script resources
 * It also configures an AdSessionConfiguration and AdSessionContext
 */
class OmidSessionSetup(private val rewarded: ShowRewarded, private val customReferenceData: String) {
    /**
     * On any failure this returns quietly. If the asset read fails, partner is already set but the
     * session objects are not.
     */
    operator fun invoke() {
        // Read the contents of OM SDK from the assets folder
        val omsdkJsServiceContent: String
        try {
            rewarded.partner = Partner.createPartner(
                /* partnerName= */ "examplepartner",
                /* partnerVersion= */ "1.5.2"
            )
            // The whole service script is read into memory and passed as the session's JS content.
            omsdkJsServiceContent = rewarded.assets.open("omid/Service/omsdk-v1.js")
                .bufferedReader()
                .use { it.readText() }
        } catch (e: Exception) {
            return
        }

        try {
            // Build the list of verification scripts from the ad's verification vendors
            val verificationScriptResources: MutableList<VerificationScriptResource> =
                ArrayList<VerificationScriptResource>()
            // With no vastData or no verification list there are zero iterations, and the resource
            // list is empty.
            for (i in 0 until (rewarded.vastData?.adVerificationUrls?.count() ?: 0)) {
                val mrcVerificationVendor: Verification? = rewarded.vastData?.adVerificationUrls?.get(i)

                // Create a VerificationScriptResource object with a vendor key and MRC JS source url
                val verificationScriptResource = VerificationScriptResource.createVerificationScriptResourceWithParameters(
                    mrcVerificationVendor?.vendor.toString(),
                    runCatching { URL(mrcVerificationVendor?.jsResource.toString()) }.getOrNull() ?: continue,
                    mrcVerificationVendor?.params
                )
                verificationScriptResources.add(verificationScriptResource)
            }
            // The configuration is assigned before the context, so a failure while building the
            // context leaves the configuration set without one.
            rewarded.adSessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(
                /* creativeType= */ CreativeType.VIDEO,
                /* impressionType= */ ImpressionType.ONE_PIXEL,
                /* impressionOwner= */ Owner.NATIVE,
                /* mediaEventsOwner= */ Owner.NATIVE,
                /* isolateVerificationScripts= */ false
            )

            rewarded.adSessionContext = AdSessionContext.createNativeAdSessionContext(
                /* partner= */ rewarded.partner,
                /* omidJsServiceContent= */ omsdkJsServiceContent,
                /* verificationScriptResources= */ verificationScriptResources,
                /* contentUrl= */ customReferenceData,
                /* customReferenceData= */ null
            )

        } catch (e: Exception) {
        }
    }
}
