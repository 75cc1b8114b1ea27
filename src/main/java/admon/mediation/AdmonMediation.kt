/*
 * Coordinates SDK startup and the app lifecycle through one lazily created AdmonMediation, which
 * fans events out to the ad mediation, audio ads, feature controller and application data objects.
 * Until initialize has finished, onAction, onAppPause and onAppResume return early, and the pause
 * and resume timestamp helpers also wait for AdmonStore to be initialized. Startup, action
 * handling and most lifecycle work run as TaskScheduler background tasks, and the isInitialized
 * and initializing flags keep startup from running twice. Pause and resume times are stored in the
 * store's primitive settings under last_app_pause_time and last_app_resume_time.
 */
package admon.mediation

import `in`.mellavo.admon.util.tracking.TrackingManager
import app.data.ApplicationData
import audio.AudioAds
import app.velmetro.AutomationAdmonConfig
import app.velmetro.AutomationController
import ads.decision.BelvaVoEligibility
import app.admon.identity.AdmonStore
import app.admon.identity.FeatureController
import app.health.IntegrationStatus
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import listeners.AudioMediationListener
import listeners.FeatureListeners
import listeners.MediationListeners
import com.russhwolf.settings.Settings as PrimitiveSettings
import app.net2.AdUtils
import app.net2.Logger2 as Logger
import app.net2.TaskScheduler

internal class AdmonMediation {
    companion object {
        @get:JvmName("instanceValue")
        val instance: AdmonMediation by lazy {
            AdmonMediation()
        }

        // Callers reach the hub as AdmonMediation.instance and as AdmonMediation.getInstance().
        @JvmStatic
        fun getInstance(): AdmonMediation = instance
    }

    // Each property below is read as x and as getX() (isX()): the functions after them are the
    // getX() form, so the properties' own JVM getters carry other names.
    @get:JvmName("admonConfigValue")
    lateinit var admonConfig: AppSettings
    @get:JvmName("mediationListenersValue")
    var mediationListeners: MediationListeners? = null
    @get:JvmName("featureListenersValue")
    var featureListeners: FeatureListeners? = null
    @get:JvmName("audioMediationListenersValue")
    var audioMediationListeners: AudioMediationListener? = null
    @get:JvmName("isInitializedValue")
    var isInitialized = false
    /**
     * Set while the background startup task runs and cleared on both its success path and its
     * failure path, so initialize can be called again after a failed start.
     */
    private var initializing = false
    /**
     * Fetched once when the object is built; onAppResume uses it to cancel background sync.
     */
    val utilPlatform: UtilPlatform = UtilPlatformProvider.getUtilPlatform()
    /**
     * Only ever set to true, by enableHealthTrackingIfNeeded during startup; nothing here sets it
     * back to false.
     */
    @get:JvmName("isHealthTrackingEnabledValue")
    var isHealthTrackingEnabled = false
    /**
     * Created only when the config enables automation; while it stays null, isAutomationRunning is
     * false.
     */
    private var automationController: AutomationController? = null

    @get:JvmName("mediationValue")
    var mediation: AdmonMediation2 = AdmonMediation2()
    @get:JvmName("audioMediationValue")
    var audioMediation: AudioAds = AudioAds()
    @get:JvmName("featureControllerValue")
    var featureController: FeatureController = FeatureController()
    @get:JvmName("applicationDataValue")
    var applicationData: ApplicationData = ApplicationData()

    /**
     * admonConfig is lateinit, so reading it before initialize has stored a config throws
     * UninitializedPropertyAccessException.
     */
    fun getAdmonConfig(): AppSettings = admonConfig
    fun getMediationListeners(): MediationListeners? = mediationListeners
    fun getFeatureListeners(): FeatureListeners? = featureListeners
    fun getAudioMediationListeners(): AudioMediationListener? = audioMediationListeners
    fun isInitialized(): Boolean = isInitialized
    fun isHealthTrackingEnabled(): Boolean = isHealthTrackingEnabled
    fun getMediation(): AdmonMediation2 = mediation
    fun getAudioMediation(): AudioAds = audioMediation
    fun getFeatureController(): FeatureController = featureController
    fun getApplicationData(): ApplicationData = applicationData

    /**
     * Stores the app pause time and updates the time since last close of eligible ads
     */
    fun checkAndSetAppPauseParams() {
        // An Exception from the store or the ad objects is logged here instead of reaching the
        // lifecycle caller.
        try {
            if (isInitialized && AdmonStore.getInstance().isInitialized()) {
                val preferences = AdmonStore.getInstance().getPrimitiveSettings()

                // The pause time is written before the ad objects update, so it is already stored
                // if either update throws.
                preferences.putLong("last_app_pause_time", AdUtils.getCurrentTimestamp())
                mediation.updateTimeSinceLastCloseOfEligibleAds()
                audioMediation.updateTimeSinceLastCloseOfEligibleAds()
            }
        } catch (e: Exception) {
            Logger.e("AdmonMediation:", "onAppResume, caught exception while updating resume time", e)
        }
    }

    /**
     * Stores the app resume time if the app was paused after the last resume
     */
    fun checkAndSetAppResumeParams() {
        try {
            if (isInitialized && AdmonStore.getInstance().isInitialized()) {
                val preferences: PrimitiveSettings = AdmonStore.getInstance().getPrimitiveSettings()

                var last_resume_time = preferences.getLong("last_app_resume_time", 0)
                val last_pause_time = preferences.getLong("last_app_pause_time", 0)

                // A new resume time is written only when a pause is newer than the last resume.
                // For example, with resume 1000 and pause 1500 the resume becomes now, and a
                // second call right after leaves it alone. With neither key stored, both read 0
                // and nothing is written.
                if (last_pause_time > last_resume_time) {
                    last_resume_time = AdUtils.getCurrentTimestamp()
                    preferences.putLong("last_app_resume_time", last_resume_time)
                }
            }
        } catch (e: Exception) {
            Logger.e("AdmonMediation:", "onAppResume, caught exception while updating pause time", e)
        }
    }

    /**
     * Starts from an empty JSON object and passes it through the audio ads, then the feature
     * controller, each of which returns the object with its own session fields added;
     * onInitialized receives the resulting string.
     */
    internal fun getSessionDataJson(): String {
        var output = buildJsonObject { }
        output = audioMediation.getSessionData(output)

        // Add mediation feature data elements
        output = featureController.getSessionData(output)
        return output.toString()
    }

    fun getTimeSinceLastClose(adSlot: Int): Long {
        // Slots 1, 3, 4, 5 and 7 go to the mediation object and slot 6 to the audio ads' time
        // since last audio; any other slot, such as 2, gives 0.
        when (adSlot) {
            1,
            3,
            4,
            5,
            7 -> return mediation.getTimeSinceLastClose(adSlot)

            6 -> return audioMediation.getTimeSinceLastAudio()

            else -> return 0
        }
    }

    // Initializes the SDK once; calls made while it is initialized or initializing are ignored.
    fun initialize(config: AppSettings) {
        if (isInitialized) {
            Logger.d("AdmonMediation:", "already Initialized, returning.")
            return
        }
        if (initializing) {
            Logger.d("AdmonMediation:", "initialization in progress, returning.")
            return
        }
        Logger.d("AdmonMediation:", "initialize: hasConsent - " + config.hasConsent())
        // The config is stored before the task is launched so the task body can read it; it may be
        // replaced by an automation wrapper further on.
        admonConfig = config
        initializing = true

        //create task
        TaskScheduler.launchDefault(
            {
                // These steps run in order on the background task; the second lambda given to
                // launchDefault clears initializing and reports failure, so isInitialized stays
                // false.
                IntegrationStatus.checkConfigIntegrationStatus()

                IntegrationStatus.checkListenerIntegrationStatus()

                enableHealthTrackingIfNeeded()

                // Must run before the trackAd calls below, which read its first-session,
                // session-count and last-ad-view fields.
                applicationData.initialize()

                //AutomationController
                if (admonConfig.automationEnabled()) {
                    Logger.d("Automation:", "automation is enabled initializing controller")
                    // The controller has to exist before isAutomationRunning is checked, because
                    // that check asks the controller whether it is running.
                    automationController = AutomationController()
                    automationController?.initialize()
                }

                //automation config is used only while automation runs in test mode
                if (isAutomationRunning()) {
                    // Every later step, including amazonBuild and the consent passed to the
                    // mediation objects, reads this wrapped config.
                    admonConfig = AutomationAdmonConfig(admonConfig)
                }

                TrackingManager.instance.initialize()

                //first_event_of_day checking firstSessionOfTheDay
                mediation.trackAd("",
                    "hard_launch",
                    applicationData.firstSessionOfTheDay.toString(),
                    "",
                    "",
                    applicationData.sessionNumOfTheDay.toString()
                )

                // The fourth argument is the time since the last ad view, or "-1" when none is
                // recorded; for example, lastAdViewTime 5000 with now 8000 gives "3000".
                mediation.trackAd(applicationData.lastAdViewName,
                        "game_return",
                        "",
                    if (applicationData.lastAdViewTime == 0L) "-1"
                    else (AdUtils.getCurrentTimestamp() - applicationData.lastAdViewTime).toString(),
                        "hard_launch",
                        "")

                featureController.initialize()

                //amazon client id set
                applyAmazonClientId()

                // The eligibility result is stored as "1" or "0" under multi_mediation_flag before
                // the mediation objects start.
                val isAmEligibleOrNot = BelvaVoEligibility.instance.loadRuntimesAndCheckEligible()

                AdmonStore.saveToSettings("multi_mediation_flag",
                    if (isAmEligibleOrNot) "1" else "0")

                mediation.initialize(admonConfig.hasConsent())
                audioMediation.initialize(admonConfig.hasConsent())

                //our core application logic has been initialized
                Logger.d("AdmonMediation:", "initialize: SDK Initialized")
                // The flag is set only after every earlier step has returned.
                isInitialized = true
                initializing = false
                // Called only after isInitialized is set, because checkAndSetAppResumeParams does
                // nothing while the flag is false.
                checkAndSetAppResumeParams()

                // Goes to whatever listeners are registered when the task reaches this point; with
                // none registered, no callback is made.
                mediationListeners?.onInitialized(getSessionDataJson())
            },
            {
                initializing = false
                Logger.e("AdmonMediation:", "initialize: SDK Initialization failed", it)
                mediationListeners?.onInitializationFailed()
            }
        )
    }

    /**
     * True only when the config enables automation, a controller exists and reports that it is
     * running, and test mode is on. Like every read of admonConfig, it throws if called before
     * initialize has stored a config.
     */
    fun isAutomationRunning() =
        admonConfig.automationEnabled() && (automationController?.getIsAutomationRunning() == true) && admonConfig.testMode()

    // Also read as a property.
    val isAutomationRunning: Boolean
        @JvmName("isAutomationRunningValue") get() = isAutomationRunning()

    /**
     * Enables Admon Health Tracking when its experiment variant is 1
     */
    fun enableHealthTrackingIfNeeded() {
        if (admonConfig.getExperimentVariant("admon_health_tracking") == 1) {
            isHealthTrackingEnabled = true
        }
    }

    private fun applyAmazonClientId() {
        if (admonConfig.amazonBuild()) {
            applicationData.setClientId(2)
        }
    }

    //actions passed as JSON with an "action" key
    //run the code in a background task
    fun onAction(actionData: String) {
        // Actions sent before initialization finishes are dropped without logging.
        if (!isInitialized) {
            return
        }
        TaskScheduler.launchDefault (
            {
                try {
                    val jsonValue = Json.parseToJsonElement(actionData)
                    val actionJsonData = jsonValue.jsonObject

                    // A missing "action" key or a JSON null maps to "default" and is logged as
                    // unparsable, as is a literal "default" action. A payload that is not an
                    // object, or an action value that is not a primitive, throws and is caught
                    // below.
                    val action = actionJsonData["action"]?.jsonPrimitive?.contentOrNull
                        ?: "default"

                    when (action) {
                        "onUserInteraction" -> {
                            featureController.onUserInteraction()
                        }
                        "onPuzzleClear" -> {
                            // Application data gets the puzzle clear first, then the feature
                            // controller and the two ad objects; each handler receives the same
                            // parsed object.
                            applicationData.onPuzzleClear(actionJsonData)
                            featureController.onPuzzleClear(actionJsonData)
                            mediation.onPuzzleClear()
                            audioMediation.onPuzzleClear()
                        }
                        "onWordClear" -> {
                            audioMediation.onWordClear(actionJsonData)
                            applicationData.onWordClear(actionJsonData)
                        }
                        "adOpportunity" -> {
                            featureController.onAdOpportunity(actionJsonData)
                        }
                        "rewardedVideoCoinGranted" -> {
                            applicationData.onRewardedVideoCoinGranted(actionJsonData)
                        }
                        "rewardedVideoCapReset" -> {
                            applicationData.onRewardedVideoCapReset()
                        }
                        "rewardedVideoCapHit" -> {
                            applicationData.onRewardedVideoCapHit()
                        }
                        "onPurchase" -> {
                            featureController.onPurchase(actionJsonData)
                        }
                        "onScreenChange" -> {
                            applicationData.onScreenChange(actionJsonData)
                            audioMediation.onScreenChange(actionJsonData)
                            featureController.onScreenChange()
                        }
                        "onPopupDismissed" -> {
                            featureController.onPopupDismissed(actionJsonData)
                        }
                        "onRuntimeUpdated" -> {
                            featureController.onRuntimeUpdated()
                        }
                        "default" -> {
                            Logger.e("AdmonMediation:","Could not parse action")
                        }
                        else -> {
                            Logger.e("AdmonMediation:","Invalid action passed in onAction")
                        }
                    }
                }
                catch (ex: Exception) {
                    // The raw payload is logged with the exception, so malformed input never
                    // reaches the handlers.
                    Logger.e("AdmonMediation:","onAction: Could not parse JSON for action - " + actionData, ex)
                }
            }
        )
    }


    /**
     * onActualPause tells if this pause was actually because the entire game was closing (or moving to background).
     */
    fun onAppPause(onActualPause: Boolean) {
        // The pause is logged before the initialization check, so it appears even when the rest is
        // skipped.
        Logger.d("AdmonMediation:", "onAppPause: onActualPause - $onActualPause")
        if (!isInitialized) {
            return
        }
        // For real pauses, the pause time is stored on the calling thread before the background
        // task is queued.
        if (onActualPause)
            checkAndSetAppPauseParams()
        TaskScheduler.launchDefault({
            // Tracking is force-synced on every pause, including pauses from a configuration
            // refresh.
            TrackingManager.instance.forceSyncToServer()
            // Only track pause if it is not a device configuration refresh pause
            if (onActualPause) {
                applicationData.onAppPause()
                mediation.onAppPause()
                audioMediation.onAppPause()
            }
            // The feature controller gets every pause, along with the flag, to tell the two kinds
            // apart.
            featureController.onAppPause(onActualPause)
        }, {
            Logger.e("AdmonMediation:", "Failed to force sync tracking on app pause", it)
        })
    }

    /**
     * Notify to everyone associated that the current game is back to foreground.
     */
    fun onAppResume(actualResume: Boolean) {
        Logger.d("AdmonMediation:", "onAppResume: onActualResume - $actualResume")
        if (!isInitialized) {
            return
        }
        // Runs on the calling thread for every resume, but it writes a new time only when a pause
        // is newer than the last resume.
        checkAndSetAppResumeParams()
        TaskScheduler.launchDefault({
            // Cancels any background sync before the resume handlers run.
            utilPlatform.cancelBackgroundSync()
            if (actualResume)
                // Only application data depends on the flag; the feature controller receives it,
                // and both ad objects handle every resume.
                applicationData.onAppResume()
            featureController.onAppResume(actualResume)
            audioMediation.onAppResume()
            mediation.onAppResume()
            //resume state
            mediation.trackAd(applicationData.lastAdViewName,
                              "game_return",
                              "",
                if (applicationData.lastAdViewTime == 0L) "-1"
                else (AdUtils.getCurrentTimestamp() - applicationData.lastAdViewTime).toString(),
                              "soft_launch",
                              "")
        }, {
            Logger.e("AdmonMediation:", "Failed to force sync tracking on app resume", it)
        })
    }

    fun setPuzzleClearThresholdStatus(reachedClearThreshold: Boolean) {
        applicationData.setPuzzleClearThresholdStatus(reachedClearThreshold)
    }

    fun setPuzzleNum(puzzleNum: Int) {
        applicationData.setPuzzle(puzzleNum)
    }

    //set call backs
    fun setCallbacks(listeners: MediationListeners?,
                     featureListeners: FeatureListeners?,
                     audioListeners: AudioMediationListener?) {
        // Replaces all three listener slots at once; passing null clears that slot. This can be
        // called before initialize, and the success or failure callback goes to whatever is
        // registered when the task finishes.
        mediationListeners = listeners
        this.featureListeners = featureListeners
        audioMediationListeners = audioListeners
    }

    //set the last screen name before the app were paused
    fun setScreenAfterAppPause(screen: String){
        // Passes the screen name on to the mediation object's data store.
        mediation.getMediationData().setScreenAfterAppPause(screen)
    }
}
