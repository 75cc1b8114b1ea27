/*
 * Splits one placement string on "::" into network name, placement id and cpm, and falls back to
 * empty strings when it cannot.
 */
package app.adapter.config

import admon.mediation.AdmonMediation
import `in`.mellavo.admon.util.tracking.TrackingManager

// Parses "networkName::placementId::cpm".
class PlacementInfo(placementInfo: String) {

    var networkName = ""
    var placementId = ""
    var cpm = -1.0

    init {
        val arr = placementInfo.split("::")
        // A wrong number of parts gives cpm -1.0 and sends a tracking event with the raw string.
        // For example, "a::b" has two parts and lands here.
        if (arr.size != 3) {
            networkName = ""
            placementId = ""
            cpm = -1.0
            TrackingManager.getInstance().track("ad_tracking_dev", "ps_custom_adapter", "incorrect_placement_info", placementInfo, "", "", "")
        } else {
            try {
                networkName = arr[0]
                placementId = arr[1]
                cpm = arr[2].toDouble()
            } catch (e: Exception) {
                networkName = ""
                placementId = ""
                // A cpm that is not a number gives 0.0 here, unlike the -1.0 of the part-count
                // case.
                cpm = 0.0
                AdmonMediation.getInstance().admonConfig.logException(Exception("mediation log: max: customAdapter: error in reading the placementInfo for $placementInfo and error is: $e"))
            }
        }
    }
}
