package com.pubmatic.sdk.openwrap.core.signal.admob

import com.pubmatic.sdk.common.POBInstanceProvider
import com.pubmatic.sdk.openwrap.core.POBNative
import com.pubmatic.sdk.openwrap.core.POBRequest
import com.pubmatic.sdk.openwrap.core.nativead.POBCoreNativeRequestAsset
import com.pubmatic.sdk.openwrap.core.nativead.POBCoreNativeRequestDataAsset
import com.pubmatic.sdk.openwrap.core.nativead.POBCoreNativeRequestEventTracker
import com.pubmatic.sdk.openwrap.core.nativead.POBCoreNativeRequestImageAsset
import com.pubmatic.sdk.openwrap.core.nativead.POBCoreNativeRequestTitleAsset
import com.pubmatic.sdk.openwrap.core.nativead.POBNativeDataAssetType
import com.pubmatic.sdk.openwrap.core.nativead.POBNativeEventTrackingMethod
import com.pubmatic.sdk.openwrap.core.nativead.POBNativeEventType
import com.pubmatic.sdk.openwrap.core.nativead.POBNativeImageAssetType
import org.json.JSONArray
import org.json.JSONObject

/**
 * The `POBAdMobNative` class builds the core native request assets and event trackers,
 * and creates the RTB JSON of the native request from them.
 */
class POBAdMobNative : POBNative {


    /**
     * Returns the native assets for AdMob.
     *
     * @return The list of native assets.
     */
    private fun buildAssets(): List<POBCoreNativeRequestAsset> {
        // Each asset carries its own ID, independent of list position: title 1, icon 2,
        // description 3, CTA 4, main image 5, rating 6, price 7, sponsored 8. The order of adds
        // here is the order written into the assets array.
        val assets = mutableListOf<POBCoreNativeRequestAsset>()

        // Title asset (required)
        val titleAsset = POBCoreNativeRequestTitleAsset(
            1,
            true,
            25
        )
        assets.add(titleAsset)

        // Main image asset (required)
        val imageAsset = POBCoreNativeRequestImageAsset(
            5,
            true,
            POBNativeImageAssetType.MAIN,
            284,
            144
        )
        assets.add(imageAsset)


        // Description asset (required)
        val descAsset = POBCoreNativeRequestDataAsset(
            3,
            true,
            POBNativeDataAssetType.DESCRIPTION
        )
        // Length caps are description 90, CTA 15, price 15 and sponsored 25. The rating asset sets
        // no length.
        descAsset.length = 90
        assets.add(descAsset)


        // Icon asset (optional)
        val iconAsset = POBCoreNativeRequestImageAsset(
            2,
            false,
            POBNativeImageAssetType.ICON,
            50,
            50
        )
        assets.add(iconAsset)

        // CTA text asset (required)
        val ctaAsset = POBCoreNativeRequestDataAsset(
            4,
            true,
            POBNativeDataAssetType.CTA_TEXT
        )
        ctaAsset.length = 15
        assets.add(ctaAsset)


        // Rating asset (optional)
        val ratingAsset = POBCoreNativeRequestDataAsset(
            6,
            false,
            POBNativeDataAssetType.RATING
        )
        assets.add(ratingAsset)


        // Price asset (optional)
        val priceAsset = POBCoreNativeRequestDataAsset(
            7,
            false,
            POBNativeDataAssetType.PRICE
        )
        priceAsset.length = 15
        assets.add(priceAsset)


        // Sponsored asset (optional)
        val sponsoredAsset = POBCoreNativeRequestDataAsset(
            8,
            false,
            POBNativeDataAssetType.SPONSORED
        )
        sponsoredAsset.length = 25
        assets.add(sponsoredAsset)

        return assets
    }

    /**
     * Builds the JSON representation of the native request based on a list of assets, version and event trackers.
     *
     * @param assetList The list of native assets to be included in the request.
     * @param eventTracker The list of event trackers to be included in the request.
     * @return A JSON string representing the native request.
     */
    private fun buildRequestJson(
        assetList: List<POBCoreNativeRequestAsset>,
        eventTracker: List<POBCoreNativeRequestEventTracker>
    ): String {
        val request = JSONObject()
        val assets = JSONArray()

        for (asset in assetList) {
            assets.put(asset.getRTBJSON())
        }

        request.put("assets", assets)
        request.put("ver", "1.2")


        // An empty tracker list drops the "eventtrackers" key entirely rather than sending an
        // empty array. buildEventTrackers always returns one tracker, so from getRTBJson the key
        // is always present.
        if (eventTracker.isNotEmpty()) {
            val eventTrackers = JSONArray()
            for (tracker in eventTracker) {
                eventTrackers.put(tracker.getRTBJSON())
            }

            request.put("eventtrackers", eventTrackers)
        }

        return request.toString()
    }


    /**
     * Builds the event trackers for the native request.
     *
     * @return The list of event trackers.
     */
    private fun buildEventTrackers(): List<POBCoreNativeRequestEventTracker> {
        // A single impression tracker accepts both image and JavaScript methods.
        val eventTrackingMethods = ArrayList<POBNativeEventTrackingMethod>(2)
        eventTrackingMethods.add(POBNativeEventTrackingMethod.IMAGE)
        eventTrackingMethods.add(POBNativeEventTrackingMethod.JAVASCRIPT)
        val eventTrackers = POBCoreNativeRequestEventTracker(
            POBNativeEventType.IMPRESSION,
            eventTrackingMethods
        )
        return ArrayList<POBCoreNativeRequestEventTracker>(1).apply {
            add(eventTrackers)
        }
    }

    /**
     * Builds the RTB (Real-Time Bidding) JSON object for the native request.
     *
     * @return The RTB JSON object.
     */
    override fun getRTBJson(): JSONObject {
        val nativeRoot = JSONObject()
        // Assets and trackers are rebuilt on every call, so each call returns a new JSON object.
        val assets = buildAssets()
        val eventTrackers = buildEventTrackers()
        val assetNativeRequestJson = buildRequestJson(assets, eventTrackers)
        // The native request goes in as a JSON string, not a nested object, so it is escaped
        // inside the outer JSON. Both levels carry ver "1.2".
        nativeRoot.put("request", assetNativeRequestJson)
        nativeRoot.put("ver", "1.2")
        // The set keeps api values unique. With no native measurement provider registered, "api"
        // is still put as an empty array.
        val apiList = HashSet<Any>()
        POBInstanceProvider.getSdkConfig().getMeasurementProvider("com.pubmatic.sdk.omsdk.POBNativeMeasurement")?.also {
            apiList.add(POBRequest.API.OMSDK.value)
        }
        nativeRoot.put("api", JSONArray(apiList))
        return nativeRoot
    }
}
