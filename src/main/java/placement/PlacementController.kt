/*
 * Tracks known placements and bridges them to the JavaScript controller. The JS side pushes
 * placement lists into updatePlacements, which merges them by name. It also calls the listener
 * methods registered at construction, which look placements up by name on the main scope. Unknown
 * names get an INVALID placement with a no-op delegate.
 */
package placement

import jsengine.JsEngine
import com.hyprmx.android.sdk.annotation.RetainMethodSignature
import com.hyprmx.android.sdk.placement.PlacementType
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import kotlin.coroutines.CoroutineContext

internal class PlacementController(
    private val jsEngine: JsEngine
) : PlacementListener, CoroutineScope {
    private val scope: CoroutineScope = MainScope()
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext
    val placements = mutableSetOf<PlacementImpl>()

    init {
        // Lets the JS side call the listener methods below under this name.
        jsEngine.addJavascriptInterface("HYPRPlacementListener", this)
    }

    // Anything other than a Boolean true from the JS side counts as not loaded.
    suspend fun loadAd(placementName: String): Boolean =
        jsEngine.callAsync(
            "loadAd",
            "HYPRPlacementController",
            "['$placementName']"
        ) as? Boolean == true

    /**
     * An unknown name gets a stored INVALID placement, so a later updatePlacements for that name
     * updates this same instance.
     */
    fun getOrCreatePlacement(placementName: String): PlacementImpl {
        return placements.find { it.name == placementName }
            ?: PlacementImpl(
                NoOpPlacementDelegate(),
                PlacementType.INVALID,
                placementName,
                MainScope()
            ).also {
                placements.add(it)
            }
    }

    fun updatePlacements(
        placementsJsonString: String,
        placementDelegator: PlacementDelegator
    ) {
        val newPlacementsJson = JSONArray(placementsJsonString)
        val newPlacements = (0 until newPlacementsJson.length()).map {
            // Each element is re-parsed as an object; a missing name becomes an empty string
            // through optString.
            val placementJson = JSONObject(newPlacementsJson[it].toString())
            val placementName = placementJson.optString("name")
            val placementType = placementJson.optString("type")
            PlacementImpl(
                placementDelegator,
                PlacementType.values().find {
                    // Type matching ignores case, so "invalid" maps to INVALID; an unmatched or
                    // missing type throws and aborts the whole update before any placement is
                    // merged.
                    it.name.equals(
                        placementType,
                        ignoreCase = true
                    )
                }
                    ?: throw IllegalArgumentException("Invalid PlacementImpl Type."),
                placementName,
                MainScope()
            )
        }
        // Existing placements keep their instance and listeners and only take the new type and
        // delegate; apply returns the non-null placement, so add runs only when no name matched.
        newPlacements.toSet().forEach { placement ->
            placements.find { it.name == placement.name }.let {
                it?.apply {
                    type = placement.type
                    delegate = placementDelegator
                } ?: placements.add(placement)
            }
        }
    }

    @RetainMethodSignature
    override fun adImpression(placementName: String) {
        // Dispatched on the main scope so listeners run on the main thread whatever thread the JS
        // call uses.
        launch {
            HyprMXLog.d("onAdImpression - $placementName")
            val placement = getOrCreatePlacement(placementName)
            placement.showListener?.onAdImpression(placement)
        }
    }

    @RetainMethodSignature
    override fun onAdCleared(placementName: String) {
        launch {
            HyprMXLog.d("onAdCleared - $placementName")
            // Only ensures a placement exists for the name; no listener is notified.
            getOrCreatePlacement(placementName)
        }
    }

    @RetainMethodSignature
    override fun onAdExpired(placementName: String) {
        launch {
            HyprMXLog.d("onAdExpired - $placementName")
            val placement = getOrCreatePlacement(placementName)
            placement.expiryListener?.onAdExpired(placement)
        }
    }
}
