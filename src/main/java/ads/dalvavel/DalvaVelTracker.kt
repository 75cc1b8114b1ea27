/*
 * Turns ad lifecycle events for the two PB placements into "ad_tracking_pb" tracking events.
 * sendDalvaVelTracking maps placement type 1 or 3 to the PB interstitial or rewarded ad unit
 * through DecisionMaker. It then reads the string values it needs from trackingData and, for each
 * known event type, packs them into "@"-joined strings together with DecisionMaker's CPM lists and
 * ranks. buildCpmSummary condenses a CPM list into a short top-and-PB entry, which the load,
 * load_fail, request and destroy events use. Grant and request events are also passed on to the
 * feature controller's unified tracking. Any exception while building or sending is logged, and
 * the event is dropped.
 */
package ads.dalvavel

import ad.game.config.PlacementIdConfig
import ads.decision.DecisionMaker
import admon.mediation.AdmonMediation
import app.net2.AdUtils
import app.net2.Logger2
import `in`.mellavo.admon.util.tracking.TrackingManager

/**
 * decisionMaker supplies the ad units, their CPMs, ranks and sorted CPM lists for every event
 * built here.
 */
class DalvaVelTracker(private val decisionMaker: DecisionMaker) {

    /**
     * Entries are read as "name:cpm". The first entry is kept only if its CPM is above zero. Then
     * the first entry containing a PB unit name is appended after "@", or just "@" if its CPM is
     * 0. With P naming a PB unit, ["X:2.5", "P:1.2"] gives "X:2.5@P:1.2", ["X:0", "P:0"] gives
     * "@", and ["P:1.2"] gives "P:1.2@P:1.2". A list with no PB entry adds no "@". A null, empty
     * or malformed list yields "".
     */
    private fun buildCpmSummary(type: Int): String {
        return try {
            val cpmArray = decisionMaker.getSortedCpmArray(type, true)
            if (cpmArray.isNullOrEmpty()) {
                ""
            } else {
                var result = ""
                if (cpmArray[0].split(":")[1].toDouble() > 0) {
                    result += cpmArray[0]
                }
                for (cpm in cpmArray) {
                    if (cpm.contains(PlacementIdConfig.PB_REWARDED_AD_UNIT_NAME) ||
                        cpm.contains(PlacementIdConfig.PB_INTERSTITIAL_AD_UNIT_NAME)
                    ) {
                        result += if (cpm.split(":")[1].toDouble() != 0.0) "@$cpm" else "@"
                        break
                    }
                }
                result
            }
        } catch (e: Exception) {
            Logger2.e("DalvaVel:", "Exception occurred", e)
            ""
        }
    }

    /**
     * Any placementType other than 1 or 3, an unknown unit, or a null or unrecognised type sends
     * nothing. Each event carries the ad type derived from the unit's gamePlacement, with type as
     * the action. The label and the three extra slots differ per branch.
     */
    fun sendDalvaVelTracking(type: String?, placementType: Int, trackingData: Map<String, String>) {
        try {
            val adUnitData = when (placementType) {
                1 -> decisionMaker.getAdUnitForAdUnitName(
                    PlacementIdConfig.PB_INTERSTITIAL_AD_UNIT_NAME
                )

                3 -> decisionMaker.getAdUnitForAdUnitName(
                    PlacementIdConfig.PB_REWARDED_AD_UNIT_NAME
                )

                else -> null
            } ?: return

            // Missing keys become "", so each payload keeps its "@" slots even when values are
            // absent.
            val networkInfo = trackingData["network"] ?: ""
            val networkPlacementID = trackingData["networkPlacementID"] ?: ""
            val errorMsg = trackingData["error"] ?: ""
            val requestTrack = trackingData["freshRequestTime"] ?: ""
            val retryRequestTrack = trackingData["retryRequestTime"] ?: ""
            val loadTimeDetail = trackingData["lastLoadTime"] ?: ""
            val timeDuration = trackingData["toBeShownLoadTime"] ?: ""
            val sessionCount = trackingData["sessionCount"] ?: ""
            val adRequestID = trackingData["requestId"] ?: ""
            // Variable names differ from their keys: refreshTime carries "average_cpm" and
            // featureImp carries "current_used_cpm".
            val refreshTime = trackingData["average_cpm"] ?: ""
            val featureImp = trackingData["current_used_cpm"] ?: ""
            val adDisplayTime = trackingData["adDisplayTime"] ?: ""

            // Screen name from the mediation application data, used in the label of most branches.
            val screen = AdmonMediation.instance.applicationData.screen

            if (type != null) {
                when (type) {
                    "view_request" -> {
                        // Passes true here, whereas view_caching_cpm passes false; an empty list
                        // sends nothing.
                        val cpmArray = decisionMaker.getSortedCpmArray(placementType, true)
                        if (cpmArray.isNullOrEmpty()) {
                            return
                        }
                        val extraOne = timeDuration + "@" + adRequestID + "@" + sessionCount
                        // The entry count, then all entries joined by "^". For example, two
                        // entries give "2@X:2.5^Y:1.0".
                        val extraTwo = "${cpmArray.size}@${cpmArray.joinToString("^")}"
                        val extraThree = adUnitData.adUnitId + "@" + cpmArray[0]
                        TrackingManager.getInstance().track(
                            "ad_tracking_pb",
                            AdUtils.getTrackAdType(adUnitData.gamePlacement),
                            type,
                            "$screen@${adUnitData.trackAdType}",
                            extraOne,
                            extraTwo,
                            extraThree
                        )
                    }

                    "view_caching_cpm" -> {
                        val cpmArray = decisionMaker.getSortedCpmArray(placementType, false)
                        if (cpmArray.isNullOrEmpty()) {
                            return
                        }
                        val extraOne = adRequestID + "@" + sessionCount
                        val extraTwo = "${cpmArray.size}@${cpmArray.joinToString("^")}"
                        // Ends with "name:current_used_cpm", the same name:cpm form as the list
                        // entries.
                        val extraThree =
                            adUnitData.adUnitId + "@" + networkPlacementID + "@" + adUnitData.name + ":" + featureImp
                        TrackingManager.getInstance().track(
                            "ad_tracking_pb",
                            AdUtils.getTrackAdType(adUnitData.gamePlacement),
                            type,
                            "$screen@${adUnitData.trackAdType}",
                            extraOne,
                            extraTwo,
                            extraThree
                        )
                    }

                    "load" -> {
                        // The label slot carries this unit's rank in its placement instead of the
                        // screen.
                        val rank = decisionMaker.getAdUnitRankForPlacement(
                            placementType,
                            adUnitData.name
                        )
                        val extraOne =
                            requestTrack + "@" + retryRequestTrack + "@" + loadTimeDetail + "@" + adRequestID + "@" + sessionCount + "@" + adUnitData.retryCount
                        val extraTwo = "$networkInfo@$featureImp"
                        val extraThree = buildCpmSummary(placementType) + "@" + refreshTime
                        TrackingManager.getInstance().track(
                            "ad_tracking_pb",
                            AdUtils.getTrackAdType(adUnitData.gamePlacement),
                            type,
                            rank,
                            extraOne,
                            extraTwo,
                            extraThree
                        )
                    }

                    "load_fail" -> {
                        // Uses the same timing and retry string as load. The network goes in the
                        // label slot and the error message in the fourth slot.
                        val extraOne =
                            requestTrack + "@" + retryRequestTrack + "@" + loadTimeDetail + "@" + adRequestID + "@" + sessionCount + "@" + adUnitData.retryCount
                        val extraTwo = buildCpmSummary(placementType) + "@" + refreshTime
                        TrackingManager.getInstance().track(
                            "ad_tracking_pb",
                            AdUtils.getTrackAdType(adUnitData.gamePlacement),
                            type,
                            networkInfo,
                            extraOne,
                            errorMsg,
                            extraTwo
                        )
                    }

                    "view_fail", "view" -> {
                        // featureImp must be numeric. An empty or non-numeric current_used_cpm
                        // throws here, and the view event is dropped by the catch below. For
                        // example, a multiplier of 1.2 and "2.0" give 2.4.
                        val originalCpm = decisionMaker.getCpmComparisonMultiplier(
                            adUnitData
                        ) * featureImp.toDouble()
                        val cpmArray = decisionMaker.getSortedCpmArray(placementType, true)
                        // Builds three "@"-separated slots: name:cpm, name, and an optional scaled
                        // CPM. "@@" keeps the same three slots, empty, when there is no list.
                        var topTwoInfo = if (!cpmArray.isNullOrEmpty()) {
                            val sortedData = cpmArray[0]
                                .split(":".toRegex())
                                .dropLastWhile { it.isEmpty() }
                                .toTypedArray()
                            val topAdUnit =
                                decisionMaker.getAdUnitForAdUnitName(sortedData[0])!!
                            var topTwoInfo =
                                "${topAdUnit.name}:${AdUtils.toNonScientificString(topAdUnit.getCpm())}@${topAdUnit.name}@"
                            // top unit of placement 3 on placement 1: also report its cpm scaled by the comparison multiplier
                            if (topAdUnit.gamePlacement == 3 && placementType == 1) {
                                topTwoInfo += AdUtils.toNonScientificString(
                                    (topAdUnit.getCpm() * decisionMaker.getCpmComparisonMultiplier(
                                        adUnitData
                                    ))
                                )
                            }
                            topTwoInfo
                        } else {
                            "@@"
                        }

                        // Read when the event is sent, so it is the value current at that moment.
                        val forceCloseTime =
                            AdmonMediation.instance.featureController.forceClose.forceCloseTime
                        val extraOne =
                            "$timeDuration@${adUnitData.adTimeSinceView}@$adRequestID@$sessionCount"
                        // Holds both the raw used CPM and the multiplier-scaled originalCpm,
                        // followed by the top-unit slots.
                        val extraTwo =
                            "$networkInfo@$featureImp@${adUnitData.name}:${AdUtils.toNonScientificString(originalCpm)}@$topTwoInfo"
                        val extraThree = adUnitData.adUnitId + "@" + networkPlacementID + "@" + forceCloseTime
                        TrackingManager.getInstance().track(
                            "ad_tracking_pb",
                            AdUtils.getTrackAdType(adUnitData.gamePlacement),
                            type,
                            "$screen@${adUnitData.trackAdType}",
                            extraOne,
                            extraTwo,
                            extraThree
                        )
                    }

                    "click" -> {
                        // Click and close use the bare screen as the label, without the
                        // trackAdType suffix.
                        val extraOne = adRequestID + "@" + sessionCount
                        val extraTwo = adUnitData.adUnitId + "@" + networkPlacementID
                        TrackingManager.getInstance().track(
                            "ad_tracking_pb",
                            AdUtils.getTrackAdType(adUnitData.gamePlacement),
                            type,
                            screen,
                            extraOne,
                            networkInfo,
                            extraTwo
                        )
                    }

                    "grant" -> {
                        val extraOne = adRequestID + "@" + sessionCount + "@" + adDisplayTime
                        val extraTwo = adUnitData.adUnitId + "@" + networkPlacementID
                        TrackingManager.getInstance().track(
                            "ad_tracking_pb",
                            AdUtils.getTrackAdType(adUnitData.gamePlacement),
                            type,
                            "$screen@${adUnitData.trackAdType}",
                            extraOne,
                            networkInfo,
                            extraTwo
                        )
                        // A second event with the same payload is sent under "grant_approved"
                        // right after grant; unified tracking is then told about the grant.
                        TrackingManager.getInstance().track(
                            "ad_tracking_pb",
                            AdUtils.getTrackAdType(adUnitData.gamePlacement),
                            "grant_approved",
                            "$screen@${adUnitData.trackAdType}",
                            extraOne,
                            networkInfo,
                            extraTwo
                        )
                        AdmonMediation.instance.featureController.unifiedTracking.grantTracking(
                            adUnitData
                        )
                    }

                    "request" -> {
                        val requestTrackG = trackingData["requestTrackG"] ?: ""
                        val requestTrackO = trackingData["requestTrackO"] ?: ""
                        // A missing reason becomes "", and that is what unified tracking receives.
                        val requestReason = if (trackingData["requestReason"] != null) {
                            trackingData["requestReason"] ?: ""
                        } else {
                            ""
                        }
                        val extraOne = adRequestID + "@" + sessionCount + "@" + adUnitData.retryCount
                        val extraTwo = buildCpmSummary(placementType) + "@" + refreshTime
                        // requestTrackO fills the label slot and requestTrackG the fourth slot.
                        TrackingManager.getInstance().track(
                            "ad_tracking_pb",
                            AdUtils.getTrackAdType(adUnitData.gamePlacement),
                            type,
                            requestTrackO,
                            extraOne,
                            requestTrackG,
                            extraTwo
                        )
                        AdmonMediation.instance.featureController.unifiedTracking.requestTracking(
                            adUnitData,
                            requestReason
                        )
                    }

                    "close" -> {
                        val extraOne =
                            adRequestID + "@" + sessionCount + "@" + adUnitData.adTimeSinceView
                        val extraTwo = adUnitData.adUnitId + "@" + networkPlacementID
                        TrackingManager.getInstance().track(
                            "ad_tracking_pb",
                            AdUtils.getTrackAdType(adUnitData.gamePlacement),
                            type,
                            screen,
                            extraOne,
                            networkInfo,
                            extraTwo
                        )
                    }

                    "destroy" -> {
                        // Rank and total loaded units for the placement, joined as rank@total.
                        val extraOne = decisionMaker.getAdUnitRankForPlacement(
                            placementType,
                            adUnitData.name
                        ) + "@" + decisionMaker.getTotalLoadedAdUnits(placementType)
                        val extraTwo = "$networkInfo@$featureImp"
                        val extraThree = adRequestID + "@" + sessionCount
                        val extraFour = buildCpmSummary(placementType) + "@" + refreshTime
                        // Argument order differs from the other branches: the request id and
                        // session count come before the network info.
                        TrackingManager.getInstance().track(
                            "ad_tracking_pb",
                            AdUtils.getTrackAdType(adUnitData.gamePlacement),
                            type,
                            extraOne,
                            extraThree,
                            extraTwo,
                            extraFour
                        )
                    }
                }
            }
        } catch (e: Exception) {
            // For grant, an exception after the first track call leaves that event sent without
            // grant_approved or unified tracking.
            Logger2.e("DalvaVel:", "Exception occurred", e)
        }
    }
}
