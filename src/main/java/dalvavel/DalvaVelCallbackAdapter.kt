/*
 * Translates ad network callbacks into DalvaVelAdCallbacks calls. Each callback looks up which ad
 * type the network placement id belongs to in the request model's placement map. It updates or
 * tears down that request, then forwards the event with an ad unit label. setNetworkInstance must
 * run before callbacks arrive; onSdkInitialized, onAdLoadFailed and onAdLoaded return early when
 * it hasn't.
 */
package dalvavel

import app.net2.Logger2
import app.dalvavel.DalvaVelController.DalvaVelAdCallbacks
import bidmachine.NetworkCallbacks

class DalvaVelCallbackAdapter(networkCallbacks: DalvaVelAdCallbacks) : NetworkCallbacks {

    private val networkCallbacks: DalvaVelAdCallbacks = networkCallbacks

    /**
     * Request model that owns the placement map, the active flags and destroyRequest; the
     * callbacks read and change its state.
     */
    lateinit var pBNetworkModel: DalvaVelRequest
    lateinit var networkKey: String

    fun setNetworkInstance(instance: DalvaVelRequest, network: String) {
        this.pBNetworkModel = instance
        networkKey = network
    }


    /**
     * Reverse lookup over every map entry, so if several ad types share one placement id the last
     * match wins. Only ad types 1 and 3 produce a result; e.g. {1:"a", 3:"b"} with "b" gives (3,
     * "pb_rv_adUnit"). Any other type, or no match, gives null, and the caller then drops the
     * callback.
     */
    private fun getAPIPlacementNetworkPlacementIndex(placementId: String): Pair<Int, String>? {
        val map = pBNetworkModel.getPlacementIdMapForNetwork()
        var adTypeKey = -1 // -1 means no matching placement
        if (map != null) {
            for ((adTypeKeyTemp, value) in map) {
                if (value == placementId) {
                    adTypeKey = adTypeKeyTemp
                }
            }
        }
        when (adTypeKey) {
            1 -> return Pair(
                1,
                "pb_it_adUnit"
            )

            3 -> return Pair(
                3,
                "pb_rv_adUnit"
            )

        }
        return null
    }

    /**
     * Passes the request straight through with no placement lookup.
     */
    fun sendViewRequestTracking(
        reqViewType: Int,
        adReqHashCode: Int,
        networkPlacementId: String,
    ) {
        networkCallbacks.sendViewRequestTracking(
            reqViewType,
            adReqHashCode,
            networkPlacementId,
        )
    }

    override fun onSdkInitialized(network: String) {
        if (!this::pBNetworkModel.isInitialized) return
        // The flag lives on the request model, so the callback is forwarded at most once per
        // model, however often the SDK reports initialization.
        if (!pBNetworkModel.sdkInitCallbackSent) {
            pBNetworkModel.sdkInitCallbackSent = true
            networkCallbacks.onSdkInitialized(network)
        }
    }

    override fun onAdLoadFailed(
        networkPlacementId: String,
        networkKey: String,
        errorMessage: String,
        adReqHashCode: Int
    ) {
        if (!this::pBNetworkModel.isInitialized) return
        Logger2.d("DalvaVel:", "$networkKey: onAdLoadFailed: $networkPlacementId")

        val result = getAPIPlacementNetworkPlacementIndex(networkPlacementId)
        if (result == null) return

        // set active status
        when (result.first) {
            // Clears the in-flight flag only for the matched type; a type-1 failure leaves the
            // type-3 flag as it was.
            1 -> pBNetworkModel.isItReqActive = false
            3 -> pBNetworkModel.isRvReqActive = false
        }
        // Tears down the failed request, picked by ad type and request hash code, using a false
        // flag and an empty map.
        pBNetworkModel.destroyRequest(
            result.first,
            false,
            LinkedHashMap(),
            adReqHashCode
        )
        // The listener receives the ad unit label from the lookup, not the network placement id.
        networkCallbacks.onAdLoadFailed(result.second, networkKey, errorMessage)
    }

    override fun onAdLoaded(
        networkPlacementId: String,
        cpm: Double,
        networkKey: String,
        dspInfo: String?,
        dspExtraInfo: String?
    ) {
        if (!this::pBNetworkModel.isInitialized) return
        Logger2.d(
            "DalvaVel:",
            "$networkKey: onAdLoaded: $networkPlacementId $networkKey:: $dspExtraInfo"
        )

        val result = getAPIPlacementNetworkPlacementIndex(networkPlacementId)
        if (result == null) return
        // A successful load only clears the active flag; the request is kept for display, unlike
        // the failure path.
        when (result.first) {
            1 -> pBNetworkModel.isItReqActive = false
            3 -> pBNetworkModel.isRvReqActive = false
        }
        // Forwards both the ad unit label and the raw network placement id.
        networkCallbacks.onAdLoaded(
            result.second,
            cpm,
            networkKey,
            networkPlacementId,
            dspInfo,
            dspExtraInfo
        )

    }

    /**
     * Display changes no request state; it only maps and forwards.
     */
    override fun onAdDisplayed(networkPlacementId: String, cpm: Double, network: String, adReqHashCode: Int) {
        Logger2.d("DalvaVel:", "$networkKey: onAdDisplayed: $networkPlacementId")
        val result = getAPIPlacementNetworkPlacementIndex(networkPlacementId)
        if (result == null) return
        networkCallbacks.onAdDisplayed(result.second,cpm,network,networkPlacementId,adReqHashCode)
    }


    override fun onAdDisplayFailed(
        networkPlacementId: String,
        adReqHashCode: Int,
        errorMessage: String
    ) {
        Logger2.d("DalvaVel:", "$networkKey: onAdDisplayFailed: $networkPlacementId")

        val result = getAPIPlacementNetworkPlacementIndex(networkPlacementId)
        if (result == null) return
        // A failed display tears down the request with that hash code, just as a load failure
        // does, but leaves the active flags alone.
        pBNetworkModel.destroyRequest(
            result.first,
            false,
            LinkedHashMap(),
            adReqHashCode
        )
        networkCallbacks.onAdDisplayFailed(result.second,networkPlacementId,adReqHashCode, errorMessage)
    }


    override fun onAdHidden(networkPlacementId: String, hashCode: Int) {
        Logger2.d("DalvaVel:", "$networkKey: onAdHidden: $networkPlacementId")

        val result = getAPIPlacementNetworkPlacementIndex(networkPlacementId)
        if (result == null) return
        // Hiding ends the ad's life, so the request with that hash code is destroyed before the
        // listener hears of it.
        pBNetworkModel.destroyRequest(
            result.first,
            false,
            LinkedHashMap(),
            hashCode
        )
        networkCallbacks.onAdHidden(result.second,networkPlacementId,hashCode)
    }

    override fun onAdClicked(networkPlacementId: String, reqHashCode: Int) {
        Logger2.d("DalvaVel:", "$networkKey: onAdClicked: $networkPlacementId")

        val result = getAPIPlacementNetworkPlacementIndex(networkPlacementId)
        if (result == null) return
        networkCallbacks.onAdClicked(result.second,networkPlacementId,reqHashCode)
    }

    override fun onUserRewarded(networkPlacementId: String, reqHashCode: Int) {
        Logger2.d("DalvaVel:", "$networkKey: onUserRewarded: $networkPlacementId")
        val result = getAPIPlacementNetworkPlacementIndex(networkPlacementId)
        if (result == null) return
        networkCallbacks.onUserRewarded(result.second,networkPlacementId,reqHashCode)
    }

}
