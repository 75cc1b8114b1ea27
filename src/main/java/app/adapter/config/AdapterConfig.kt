package app.adapter.config

import app.net2.Logger2
import kotlinx.serialization.json.JsonObject

/**
 * The custom adapter config (custom_adapter_wc_v2.json): the networks' app ids under "app_id" and
 * the placement waterfalls per ad type under "external_flow_wc", read for the user's banner,
 * interstitial and video variants.
 */
class AdapterConfig(jsonObject: JsonObject, bannerId: Int, interstitialId: Int, videoId: Int) {

    private var appIdConfig: AppIdConfig? = null
    private var externalFlowWCConfig: ExternalFlowConfig? = null

    /**
     * True once both parts were found; until then the external flow neither starts nor serves.
     */
    val isCustomAdapterConfigLoaded: Boolean
        get() = appIdConfig != null && externalFlowWCConfig != null

    init {
        val appIds = jsonObject["app_id"]
        if (appIds is JsonObject) appIdConfig = AppIdConfig(appIds)
        val externalFlow = jsonObject["external_flow_wc"]
        if (externalFlow is JsonObject) externalFlowWCConfig = ExternalFlowConfig(externalFlow, bannerId, interstitialId, videoId)
        Logger2.d("Debug:", "mediation log: max: customAdapter: config loaded: $isCustomAdapterConfigLoaded")
    }

    fun getAppIdConfig(): AppIdConfig? {
        return appIdConfig
    }

    fun getExternalFlowWCConfig(): ExternalFlowConfig? {
        return externalFlowWCConfig
    }
}
