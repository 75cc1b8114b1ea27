/*
 * Reports each paid MAX ad to the mediator under a fixed ad unit name. It sends the encrypted CPM
 * when one is available, and otherwise sends the plain revenue as a string flagged as approximate.
 */
package mediation.max2

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import app.net2.AdUtils

class AdUnitRevenueListener(private val maxAds: MaxMediator, private val adUnitName: String) : MaxAdRevenueListener {

    override fun onAdRevenuePaid(maxAd: MaxAd) {
        var serverSidePayload = ""
        try {
            // If this lookup throws, the payload stays empty and the revenue fallback below is
            // used.
            serverSidePayload = maxAd.getAdValue("encrypted_cpm", "")
        } catch (e: Exception) {
        }
        var approx = false
        // Without an encrypted CPM the plain revenue is reported as an approximation
        if(serverSidePayload.isEmpty()) {
            serverSidePayload = AdUtils.toNonScientificString(maxAd.revenue)

            approx = true
        }

        maxAds.onRevenuePaid(
            adUnitName,
            maxAd.revenue,
            approx,
            serverSidePayload,
            maxAd.format.label,
            maxAd.networkName
        )
    }
}
