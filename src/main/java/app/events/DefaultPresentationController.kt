/*
 * Connects a JavaScript presentation script to placement show listeners and Android activities.
 * Construction registers the controller as a script interface, and the script then calls the
 * annotated callbacks by placement name; each callback forwards to that placement's listener on
 * this controller's coroutine scope. onDisplayAd parses offer JSON into an offer model, stores an
 * ad view model in the shared CurrentAdState and starts the offer viewer activity.
 * showRequiredInfo parses a JSON array of required fields the same way and starts the
 * required-information activity. When parsing fails, the script is told the ad was dismissed or
 * the presentation was cancelled, and the shared view model slots are cleared on dismissal or
 * cancellation.
 */
package app.events

import android.content.Context
import android.content.Intent
import app.ad.view.AdEventReporter
import errorcapture.ClientErrorController
import app.imagecache.HyprMXErrorType
import app.imagecache.ImageResult
import app.imagecache.ImageSuccess
import app.imagecache.ResultFailure
import app.imagecache.getStringOrNull
import jsengine.JsEngine
import app.offer.CurrentAdState
import app.offer.model.MraidOffer
import app.offer.model.OfferData
import app.offer.model.Orientation
import app.offer.model.RequiredInfo
import app.offer.model.RequiredInfoParser
import app.offer.model.UiComponentParser
import app.offer.model.WebTrafficOffer
import app.sdk.init.ApplicationModule
import app.ui.WebTrafficHeader
import app.ui.WebTrafficHeaderParser
import com.hyprmx.android.sdk.activity.HyprMXOfferViewerActivity
import com.hyprmx.android.sdk.activity.HyprMXRequiredInformationActivity
import com.hyprmx.android.sdk.annotation.RetainMethodSignature
import com.hyprmx.android.sdk.core.HyprMXErrors
import com.hyprmx.android.sdk.placement.HyprMXRewardedShowListener
import com.hyprmx.android.sdk.utility.HyprMXLog
import com.safedk.android.utils.Logger
import footer.TraceDetails
import footer.FooterModelParser
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import placement.PlacementImpl

class DefaultPresentationController(
    private val applicationModule: ApplicationModule,
    private val clientErrorController: ClientErrorController,
    private val context: Context,
    private val jsEngine: JsEngine,
    private val presentationDelegator: PresentationDelegator,
    scope: CoroutineScope
) : PresentationListener, CoroutineScope by scope + CoroutineName("DefaultPresentationController") {
    init {
        // Runs at construction, so the callbacks can be reached by script as soon as the
        // controller exists.
        jsEngine.addJavascriptInterface("HYPRPresentationListener", this)
    }

    /**
     * Clears the current ad state and tells JavaScript that the ad was dismissed.
     */
    suspend fun notifyAdDismissed(reward: Boolean) {
        // All three shared view model slots are emptied before the script is notified, so none
        // still holds the finished ad's state when the script reacts.
        CurrentAdState.adViewModel = null
        CurrentAdState.requiredInfoViewModel = null
        CurrentAdState.pendingViewModel = null
        // The Boolean is written into the script text, e.g. reward false gives
        // adDismissed(false);.
        jsEngine.evaluate("HYPRPresentationController.adDismissed($reward);")
    }

    @RetainMethodSignature
    override fun adCanceled(placementName: String) {
        // The work is launched on this controller's scope, so the callback returns to its caller
        // at once and the listener fires later.
        launch {
            // The looked-up placement must be a PlacementImpl, or the cast throws inside the
            // coroutine.
            val placement = presentationDelegator.getPlacement(placementName) as PlacementImpl
            // Closes without a reward and then clears shared state, but unlike adFinished it keeps
            // the show listener set.
            placement.showListener?.onAdClosed(placement, false)
            CurrentAdState.adViewModel = null
            CurrentAdState.requiredInfoViewModel = null
            CurrentAdState.pendingViewModel = null
        }
    }

    @RetainMethodSignature
    override fun adDisplayError(placementName: String, errorMsg: String) {
        launch {
            val logMessage = "adDisplayError with error: $errorMsg"
            HyprMXLog.d(logMessage)

            val placement = presentationDelegator.getPlacement(placementName) as PlacementImpl
            placement.showListener?.onAdDisplayError(placement, HyprMXErrors.DISPLAY_ERROR)
            // Reports the same text that was logged above to the client error controller.
            clientErrorController.sendClientError(HyprMXErrorType.HYPRErrorAdDisplay, logMessage, 2)
        }
    }

    @RetainMethodSignature
    override fun adFinished(placementName: String) {
        launch {
            val placement = presentationDelegator.getPlacement(placementName) as PlacementImpl
            placement.showListener?.onAdClosed(placement, true)
            // Dropping the listener means later callbacks for this placement reach no listener.
            placement.showListener = null
        }
    }

    @RetainMethodSignature
    override fun adRewarded(placementName: String, rewardText: String, rewardAmount: Int) {
        launch {
            val placement = presentationDelegator.getPlacement(placementName) as PlacementImpl
            // Only rewarded listeners get the reward; for any other listener type the safe cast
            // yields null and the call is skipped.
            val showListener = placement.showListener as? HyprMXRewardedShowListener
            showListener?.onAdRewarded(placement, rewardText, rewardAmount)
        }
    }

    @RetainMethodSignature
    override fun adStarted(placementName: String) {
        launch {
            val placement = presentationDelegator.getPlacement(placementName) as PlacementImpl
            placement.showListener?.onAdStarted(placement)
        }
    }

    /**
     * Runs on the caller's thread: parsing, view model creation and the activity start all finish
     * before it returns, and only the failure path is launched.
     */
    override fun onDisplayAd(viewModelId: String, viewType: String, offerJson: String) {
        val adDataResult = try {
            val adDataJsonObject = JSONObject(offerJson)
            // A missing "type" makes getString throw a JSONException, which the catch below turns
            // into a failure.
            val type = adDataJsonObject.getString("type")
            // A missing or unrecognised value, e.g. "" or "sensor", maps to Orientation.ANY.
            val allowedOrientations = adDataJsonObject.optString("allowed_orientation", "")
            val allowedOrientation = when (allowedOrientations) {
                "portrait" -> Orientation.PORTRAIT
                "landscape" -> Orientation.LANDSCAPE
                else -> Orientation.ANY
            }
            val userAgent = adDataJsonObject.getStringOrNull("user_agent")

            val offerData = OfferData(type, allowedOrientation, userAgent)

            // For example, "web_traffic" gives a WebTrafficOffer, "mraid" gives a MraidOffer, and
            // "video" keeps the plain OfferData.
            val offer = if (type == "web_traffic") {
                val webTrafficHeader: WebTrafficHeader = WebTrafficHeaderParser.parse(adDataJsonObject.optJSONObject("web_traffic_header"))
                val footerModel: TraceDetails = FooterModelParser.parse(adDataJsonObject.optJSONObject("footer"))
                // An enabled footer shows the header name, replacing whatever text the footer
                // parser set.
                if (footerModel.enabled) {
                    footerModel.text = webTrafficHeader.name
                }
                WebTrafficOffer(offerData, webTrafficHeader, footerModel)
            } else if (type == "mraid") {
                MraidOffer(offerData)
            } else {
                offerData
            }

            ImageSuccess(offer)
        } catch (e: RuntimeException) {
            HyprMXLog.e("Exception was thrown parsing Ad: ", e)
            // The exception message is reported, then a failure with code 0 makes the when below
            // dismiss the ad.
            clientErrorController.sendClientError(HyprMXErrorType.HYPRErrorTypeJSONParsingFailure, e.message!!, 2)
            ResultFailure("Runtime exception thrown while parsing ad", 0, e)
        } catch (e: JSONException) {
            HyprMXLog.e("Exception was thrown parsing Ad: ", e)
            clientErrorController.sendClientError(HyprMXErrorType.HYPRErrorTypeJSONParsingFailure, e.message!!, 2)
            ResultFailure("JSON Exception thrown while parsing ad", 0, e)
        }

        when (adDataResult) {
            is ImageSuccess -> {
                val intent = Intent(context, HyprMXOfferViewerActivity::class.java).apply {
                    // A new task flag is needed because starting an activity from a non-activity
                    // Context requires it on Android.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }

                // The handler, bound to this viewModelId, is passed both directly and wrapped in
                // the AdEventReporter, so both send updates through it.
                val featureUpdateHandler = FeatureUpdateHandler(jsEngine, viewModelId)

                // The view model is stored in the shared state before the viewer activity is
                // started.
                CurrentAdState.adViewModel = applicationModule.createAdViewModel(
                    applicationModule,
                    adDataResult.value,
                    this,
                    featureUpdateHandler,
                    AdEventReporter(featureUpdateHandler)
                )
                safedkStartActivity(context, intent)
            }
            is ResultFailure -> launch {
                // A parse failure is handled as an unrewarded dismissal, which also clears the
                // shared state.
                notifyAdDismissed(false)
            }
        }
    }

    @RetainMethodSignature
    override fun showNoAd(uiComponentsString: String) {
        // The UI components string is ignored; having no ad is handled as an unrewarded dismissal.
        launch {
            notifyAdDismissed(false)
        }
    }

    @RetainMethodSignature
    override fun showRequiredInfo(requiredInfoString: String, uiComponentsString: String) {
        launch {
            val intent = Intent(context, HyprMXRequiredInformationActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }

            val requiredInfoResult: ImageResult<List<RequiredInfo>> = try {
                // An empty string fails with code 0 and leads to the cancel path below.
                if (requiredInfoString.isNullOrEmpty()) {
                    ResultFailure("No required info to parse.", 0, null)
                } else run parse@{
                    val requiredInfoArray = JSONArray(requiredInfoString)
                    val allRequiredInfo = mutableListOf<RequiredInfo>()

                    for (index in 0 until requiredInfoArray.length()) {
                        // Each array element is turned back into a string and parsed on its own.
                        val requiredInfoJson = requiredInfoArray.get(index).toString()
                        val parsedInfo = RequiredInfoParser.parse(requiredInfoJson)
                        when (parsedInfo) {
                            is ImageSuccess -> {
                                allRequiredInfo.add(parsedInfo.value)
                            }
                            // The first invalid entry fails the whole list
                            is ResultFailure ->
                                return@parse ResultFailure(parsedInfo.message, parsedInfo.code, parsedInfo.cause)
                        }
                    }
                    // Reached only when every entry parsed; an empty array "[]" succeeds with an
                    // empty list.
                    ImageSuccess(allRequiredInfo)
                }
            } catch (e: JSONException) {
                // Text that is not a JSON array fails with code 1.
                ResultFailure("Exception parsing required information.", 1, e)
            }

            when (requiredInfoResult) {
                is ImageSuccess -> {
                    // Qualified because inside launch the bare this is the coroutine scope, not
                    // the controller.
                    CurrentAdState.requiredInfoViewModel = applicationModule.createRequiredInfoViewModel(
                        this@DefaultPresentationController,
                        applicationModule.config,
                        UiComponentParser.parse(uiComponentsString),
                        requiredInfoResult.value
                    )
                    safedkStartActivity(context, intent)
                }
                is ResultFailure -> {
                    HyprMXLog.e("Cancelling ad because Required Information is Invalid. ${requiredInfoResult.message}")
                    // On failure no activity starts and the shared state is untouched; only the
                    // script is told the presentation was cancelled.
                    jsEngine.evaluate("HYPRPresentationController.requiredInfoPresentationCancelled();")
                }
            }
        }
    }

    companion object {
        /**
         * Logs the call through SafeDK and starts the activity if an intent is given.
         */
        @JvmStatic
        fun safedkStartActivity(context: Context, intent: Intent?) {
            // The log line is written on every call, even when the intent is null.
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            // A null intent returns without starting anything.
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }
}
