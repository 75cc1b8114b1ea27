// Stand-in for the HyprMX SDK's core script (com.hyprmx.android:HyprMX-SDK, not served): answers the native side's calls into the core and calls back the native objects registered on the engine; no real ads.
package com.hyprmx.android.sdk.core

import android.os.Handler
import android.os.Looper
import org.json.JSONArray
import org.json.JSONObject

/**
 * Plays the core script on a script engine with no runtime: it reads the calls the engine
 * evaluates and answers them. Its placements are the account's, from the system property
 * "hyprmx.placements" (a JSON array of {"name", "type"[, "reward_text", "reward_amount"]}; none
 * when unset). A load of a known placement fills it; a show of a filled one starts, displays a
 * web-traffic offer with no pages and counts an impression; the offer screen's close finishes it,
 * with the reward first for a rewarded placement. Callbacks run on the main thread, by method name,
 * as the script would call them.
 */
class CoreScript(private val nativeObject: (String) -> Any?) : (String) -> Any? {
    private val handler by lazy { Handler(Looper.getMainLooper()) }
    private val placements = LinkedHashMap<String, JSONObject>()
    private val filled = mutableSetOf<String>()
    private val shown = HashMap<String, String>()
    private var viewModels = 0

    override fun invoke(script: String): Any? {
        val function = script.substringBefore('(').trim()
        if (function !in FUNCTIONS) return null
        val inner = script.substringAfter('(').substringBeforeLast(')')
        val args = if (inner.startsWith("...")) JSONArray(inner.removePrefix("...")) else JSONArray("[$inner]")
        return when (function) {
            "globalThis.initializationController.initFromNative" -> start(args.getJSONObject(1))
            "HYPRPlacementController.loadAd", "HYPRPlacementController.loadAdWithBid" -> load(args.getString(0))
            "HYPRPlacementController.isAdAvailable" -> args.getString(0) in filled
            "HYPRPresentationController.showAd" -> show(args.getString(0))
            // An offer's web view asks for its settings: the defaults.
            else -> if (args.getString(1) == "getWebViewConfigurationString") "{}" else onEvent(args.getString(0), args.getString(1))
        }
    }

    private fun start(parameters: JSONObject) {
        if (parameters.optString("distributorID").isEmpty()) {
            call("HYPRInitListener", "initializationFailed", "No distributor id")
            return
        }
        val list = JSONArray(System.getProperty(PLACEMENTS_PROPERTY, "[]"))
        placements.clear()
        for (index in 0 until list.length()) {
            val placement = list.getJSONObject(index)
            placements[placement.getString("name")] = placement
        }
        call("HYPRInitListener", "initializationSuccessWithPlacements", list.toString(), 1)
    }

    private fun load(placementName: String): Boolean {
        if (placementName !in placements) return false
        filled.add(placementName)
        return true
    }

    private fun show(placementName: String) {
        if (!filled.remove(placementName)) {
            call("HYPRPresentationListener", "adDisplayError", placementName, "No ad loaded")
            call("HYPRPresentationListener", "adCanceled", placementName)
            return
        }
        val viewModel = "$placementName-${++viewModels}"
        shown[viewModel] = placementName
        call("HYPRPresentationListener", "adStarted", placementName)
        call("HYPRPresentationListener", "onDisplayAd", viewModel, "ad", JSONObject().put("type", "web_traffic").toString())
        call("HYPRPlacementListener", "adImpression", placementName)
    }

    private fun onEvent(viewModel: String, event: String) {
        if (event != "onClose") return
        val placementName = shown.remove(viewModel) ?: return
        val placement = placements.getValue(placementName)
        if (placement.optString("type").equals("rewarded", ignoreCase = true)) {
            call(
                "HYPRPresentationListener", "adRewarded", placementName,
                placement.optString("reward_text", "reward"), placement.optInt("reward_amount", 1)
            )
        }
        call("HYPRPresentationListener", "adFinished", placementName)
    }

    private fun call(objectName: String, method: String, vararg args: Any) {
        handler.post {
            val target = nativeObject(objectName) ?: return@post
            target.javaClass.methods
                .first { it.name == method && it.parameterCount == args.size }
                .invoke(target, *args)
        }
    }

    companion object {
        const val PLACEMENTS_PROPERTY = "hyprmx.placements"

        private val FUNCTIONS = setOf(
            "globalThis.initializationController.initFromNative",
            "HYPRPlacementController.loadAd",
            "HYPRPlacementController.loadAdWithBid",
            "HYPRPlacementController.isAdAvailable",
            "HYPRPresentationController.showAd",
            "HYPRViewModelController.publishEvent"
        )
    }
}
