/*
 * Keeps a phase counter driven by crash history and exposes the phase and config values to other
 * code. initialize checks the runtime strings through loadRuntime. It then runs processPhase,
 * which asks the backend for crash data, advances or reverts the phase, tracks an event and
 * persists phase, previous phase and the logic selector into applicationData. applicationData
 * carries that state between runs: the in-memory fields are reloaded from it in updatePhaseState
 * and written back only at the end of processPhase. CrashDataManager lets one get or delete
 * request run at a time, and a delete asked for during a request is sent when that request
 * finishes.
 */
package feature

import admon.mediation.AdmonMediation
import app.velmetro.AutomationData
import app.health.FeatureHealth
import app.net2.AdUtils
import app.net2.Logger2 as AdmonLogger
import app.net2.NetworkRequests
import app.net2.ResponseListener
import feature.FeatureModule
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/**
 * Holds the phase state in memory between the reload in updatePhaseState and the persist at the
 * end of processPhase; callers read it through getCurrentPhase and the track strings.
 */
class LimitedAdTypesFeature: FeatureModule {

    /* CONFIG */
    private val phaseConfig = LimitedAdTypesConfig()

    /* STATE */
    private var enabled = false
    /**
     * Phase index; it indexes crashDayDiff, revertWindow and phaseMemoryWindow, and
     * updatePhaseState skips the advance step at phase 4.
     */
    private var currentPhase = 0
    /**
     * Set to the phase being left on each transition; under logic 2 it is the phase that
     * applyPhaseMemory may restore.
     */
    private var previousPhase = 0
    private var totalCrashDays = 0
    private var totalCrashes = 0
    /**
     * Selector persisted between runs: 1 makes the next updatePhaseState run applyRevertWindow, 2
     * runs applyPhaseMemory, and -1 or any other value runs neither.
     */
    private var phaseLogicToRun = -1 //runLogic0RevertWindow
    /**
     * Event action for trackPhaseState; it is only overwritten by the branches below, so a run
     * with no transition reports the value left by an earlier run of this instance, or
     * default_phase.
     */
    private var transitionReason: String = "default_phase"

    private var crashDataManager = CrashDataManager()

    /* PUBLIC */

    val isFeatureEnabled: Boolean
        get() = enabled

    /**
     * A failed loadRuntime returns before processPhase, so no fetch, transition or persist happens
     * and enabled is not set here.
     */
    override suspend fun initialize() {
        AdmonLogger.d("Feature:", "LimitedAdTypes: initialize")

        val initAllowed = loadRuntime()
        if(!initAllowed) {
            return
        }

        // Calculate crash state
        processPhase()
        updateEligibility()
    }

    override suspend fun updateEligibility() {
        AdmonLogger.d( "Feature:", "LimitedAdTypes: updateEligibility")

        // No condition is checked, so any call turns the feature on; initialize is what gates it.
        enabled = true // default
        AdmonLogger.d( "Feature:", "LimitedAdTypes: feature enabled")
    }

    /**
     * All four runtime strings must be valid, otherwise the persisted state is reset to phase 0
     * with selector -1 and false is returned. The experiment variant picks a country string joined
     * with its matching base string by ##, so variant 2 gives country_var2##var2; any other
     * variant hands an empty string to phaseConfig.loadRuntime.
     */
    override fun loadRuntime(): Boolean {
        val runtimeString1 = AdmonMediation.instance.admonConfig.getRuntime("admon_limited_ad_types_init_var1")
        val runtimeString2 = AdmonMediation.instance.admonConfig.getRuntime("admon_limited_ad_types_init_var2")
        val runtimeString3 = AdmonMediation.instance.admonConfig.getRuntime("admon_limited_ad_types_init_country_var1")
        val runtimeString4 = AdmonMediation.instance.admonConfig.getRuntime("admon_limited_ad_types_init_country_var2")
        if(!AdUtils.isValidString(runtimeString1) || !AdUtils.isValidString(runtimeString2)
            || !AdUtils.isValidString(runtimeString3) || !AdUtils.isValidString(runtimeString4)) {

            resetPhaseState()

            return false
        }
        val variant = AdmonMediation.instance.admonConfig.getExperimentVariant("admon_limited_ad_types_init")
        val runtimeString = when (variant) {
            1 -> "${runtimeString3}##${runtimeString1}"
            2 -> "${runtimeString4}##${runtimeString2}"
            else -> ""
        }
        val status = phaseConfig.loadRuntime(runtimeString)
        FeatureHealth.checkRuntime("LimitedAdTypesInit", status, runtimeString, phaseConfig.toString())
        if(!status){
            // A rejected config leaves the persisted phase state untouched and is reported from
            // persisted values: phase 3 with selector 2 and previous phase 1 gives 3@@1, any other
            // selector gives 3@.
            val statusString = AdmonMediation.instance.applicationData.currentPhase.toString() + "@" +
                    (if(AdmonMediation.instance.applicationData.phaseLogicToRun == 2) "@" + AdmonMediation.instance.applicationData.previousPhase.toString() else "")
            AdmonMediation.instance.mediation.track("ad_crashes_bounce",
                "feature_eligibility",
                "selective_de_init",
                "", "runtime_value_mismatch", "", statusString)
        }
        return status
    }

    /* PRIVATE */

    private fun resetPhaseState() {
        AdmonMediation.instance.applicationData.setCurrentPhase(0)
        AdmonMediation.instance.applicationData.setPreviousPhase(0)
        AdmonMediation.instance.applicationData.setPhaseLogicToRun(-1) //initialize
    }

    /**
     * The response comes back through callbacks and a valid one updates historicalClient;
     * updatePhaseState, called next in processPhase, reads the counts already stored in
     * historicalClient.
     */
    private fun fetchCrashData() {
        val gameId = AdmonMediation.instance.admonConfig.gameId()
        val clientId = AdmonMediation.instance.applicationData.clientId
        AdmonLogger.d("Feature:", "LimitedAdTypes: getCrashDataFromServer $gameId" + "_" + clientId)
        crashDataManager.getCrashDataFromServer()
    }

    /**
     * Tracking runs before the persist so the event shows this run's in-memory result; the
     * selector persisted last decides which window logic the next run applies.
     */
    private fun processPhase() {
        fetchCrashData()
        updatePhaseState()
        trackPhaseState()
        // persist
        AdmonMediation.instance.applicationData.setPhaseLogicToRun(phaseLogicToRun)
        AdmonMediation.instance.applicationData.setCurrentPhase(currentPhase)
        AdmonMediation.instance.applicationData.setPreviousPhase(previousPhase)
    }

    private fun updatePhaseState() {
        phaseLogicToRun = AdmonMediation.instance.applicationData.phaseLogicToRun
        currentPhase = AdmonMediation.instance.applicationData.currentPhase
        previousPhase = AdmonMediation.instance.applicationData.previousPhase
        // Under automation a non-empty currentCrashPhase value replaces the persisted phase;
        // Integer.parseInt throws NumberFormatException on non-numeric text.
        if(AdmonMediation.instance.isAutomationRunning) {
            val phaseUserData = AutomationData.instance.getPrimitiveUserData("currentCrashPhase")
            if(phaseUserData.isNotEmpty()) {
                currentPhase = Integer.parseInt(phaseUserData)
            }
        }

        // Both totals use dauDayWindow and are taken before any window logic runs, so the advance
        // check below works on counts read before any delete in this run.
        totalCrashDays =  AdmonMediation.instance.featureController.historicalClient.getTotalCrashDaysForDauDays(phaseConfig.dauDayWindow,"default_logic");
        totalCrashes =  AdmonMediation.instance.featureController.historicalClient.getTotalCrashesForDauDays(phaseConfig.dauDayWindow)

        // the logic selected before this run decides the early return below
        val logicToRun = phaseLogicToRun
        // Selector 1 goes on to the advance check with whatever phase applyRevertWindow left, so a
        // phase can move again in the same run.
        when(logicToRun) {
            1 -> { //runLogic0RevertWindow
                applyRevertWindow();
            }
            2 -> { //runLogic1PhaseMemoryWindow
                applyPhaseMemory();
                AdmonLogger.d("Feature:", "LimitedAdTypes: current phase " + this.currentPhase)
                AdmonLogger.d("Feature:", "LimitedAdTypes: previous phase " + this.previousPhase)
                AdmonLogger.d("Feature:", "LimitedAdTypes: current window " + this.phaseLogicToRun)
            }
        }
        // after applying phase persistence and revert window
        if(logicToRun == 2) {//runLogic1PhaseMemoryWindow
            AdmonLogger.d( "Feature:", "LimitedAdTypes: current phase " + this.currentPhase)
            AdmonLogger.d( "Feature:", "LimitedAdTypes: previous phase " + this.previousPhase)
            AdmonLogger.d( "Feature:", "LimitedAdTypes: current window " + this.phaseLogicToRun)
            return
        }
        // Phase 4 gets no advance check; leaving it goes through the window logic above.
        if(currentPhase == 4) {
            AdmonLogger.d( "Feature:", "LimitedAdTypes: current phase " + this.currentPhase)
            AdmonLogger.d( "Feature:", "LimitedAdTypes: previous phase " + this.previousPhase)
            AdmonLogger.d( "Feature:", "LimitedAdTypes: current window " + this.phaseLogicToRun)
            return
        }
        AdmonLogger.d("Feature:", "LimitedAdTypes: total crash days for default window " + this.totalCrashDays)
        // crashDayDiff holds the crash-day threshold for each phase, and a phase beyond its size
        // gets -1, which blocks the advance. Example: crashDayDiff [2, 3], phase 1 and 3 crash
        // days give phase 2, previous phase 1, selector 1; at phase 2 the lookup gives -1 and the
        // phase stays.
        val dayDiff: Int = if(phaseConfig.crashDayDiff.size <= currentPhase) {
            -1
        } else {
            phaseConfig.crashDayDiff.get(currentPhase)
        }
        if( dayDiff!= -1 && totalCrashDays >= dayDiff) { // move the phases here
            transitionReason = "phase_change"
            previousPhase = currentPhase
            currentPhase++
            phaseLogicToRun = 1 //runLogic0RevertWindow
            // Clears local crash history and asks the server to drop its record, so later counts
            // start after this transition.
            crashDataManager.deleteCrashDataFromServer()
        }
        AdmonLogger.d( "Feature:", "LimitedAdTypes: current phase " + this.currentPhase)
        AdmonLogger.d( "Feature:", "LimitedAdTypes: previous phase " + this.previousPhase)
        AdmonLogger.d( "Feature:", "LimitedAdTypes: current window " + this.phaseLogicToRun)
    }

    /**
     * Runs when the last run left selector 2. With memory logic off it resets everything, and with
     * a nonzero phase it changes nothing. At phase 0 it counts crash days over
     * phaseMemoryWindow[previousPhase]: any crash day restores that phase, while no crash days
     * with more history entries than the window forgets it. Otherwise the memory stays open with
     * reason default_reverted and selector 2.
     */
    private fun applyPhaseMemory() {
        if(phaseConfig.runPhaseMemoryWindowLogic == 0) {
            transitionReason = "reset"
            previousPhase = 0
            currentPhase = 0
            phaseLogicToRun = -1 //initialize
            return
        }

        if(currentPhase != 0) { // if we are in phase greater than 0
            return
        }

        transitionReason = "default_reverted"
        val totalCrashDaysForPreviousPhase = AdmonMediation.instance.featureController.historicalClient.getTotalCrashDaysForDauDays(phaseConfig.phaseMemoryWindow.get(previousPhase), "phase_logic");
        AdmonLogger.d("Feature:", "LimitedAdTypes: total crash days for phase memory window " + totalCrashDaysForPreviousPhase)
        // Example: previousPhase 2 with a window of 7, 8 entries and 0 crash days gives previous
        // phase 0, selector -1; with 5 entries and 0 crash days nothing changes.
        if(AdmonMediation.instance.featureController.historicalClient.getTotalCrashesEntries() > phaseConfig.phaseMemoryWindow.get(previousPhase) && totalCrashDaysForPreviousPhase == 0) {
            previousPhase = 0
            phaseLogicToRun = -1 //initialize
            transitionReason = "reset"
        }

        // This check and the one above never both apply, as that one needs zero crash days.
        // Example: 1 crash day with previousPhase 2 returns to phase 2, which the next run checks
        // through the revert window.
        if(totalCrashDaysForPreviousPhase > 0) {
            // reverted
            transitionReason = "phase_reverted_change"
            currentPhase = previousPhase
            previousPhase = 0
            phaseLogicToRun = 1 // runLogic0RevertWindow
            crashDataManager.deleteCrashDataFromServer()
        }
    }

    /**
     * Leaves the phase only after a revertWindow[currentPhase] span with no crash days. The phase
     * then drops to 0; with memory logic on, the old phase is kept in previousPhase with selector
     * 2 so applyPhaseMemory can restore it. Example: phase 3, 0 crash days, memory on gives phase
     * 0, previous 3, selector 2.
     */
    private fun applyRevertWindow() { //crash logic
        // Phase 0 has nothing to revert; the phase and selector stay as loaded.
        if(currentPhase == 0) {
            return
        }
        val window = (phaseConfig.revertWindow.get(currentPhase))
        val totalCrashDaysForCurrentPhase = AdmonMediation.instance.featureController.historicalClient.getTotalCrashDaysForDauDays(window, "revert_logic")
        AdmonLogger.d("Feature:", "LimitedAdTypes: total crash days for phase revert window " + totalCrashDaysForCurrentPhase)
        if( totalCrashDaysForCurrentPhase > 0) {
            return
        }
        if(phaseConfig.runPhaseMemoryWindowLogic == 1) {
            transitionReason = "reverted"
            previousPhase = currentPhase
            phaseLogicToRun = 2 //runLogic1PhaseMemoryWindow
        } else {
            transitionReason = "reset"
            previousPhase = 0
            phaseLogicToRun = -1 //initialize
        }
        currentPhase = 0

        crashDataManager.deleteCrashDataFromServer()
    }

    private fun trackPhaseState() {
        val eventType = "ad_crashes_bounce"
        val eventCategory = "flow_logic"
        val eventSubCategory = "selective_de_init"
        // Event value is phase@strength@previous, with strength only for phase 1: phase 1,
        // strength 40, previous 0 gives 1@40@0; phase 2, previous 1 gives 2@@1.
        var eventAction = transitionReason
        val eventValue = currentPhase.toString() + "@" +
                (if(currentPhase == 1) phaseConfig.phase1Strength.toString() else "") + "@" +
                previousPhase.toString()
        AdmonMediation.instance.mediation.track(eventType, eventCategory, eventSubCategory, eventAction, "", "", eventValue)
    }

    //phase config getters

    fun getCurrentPhase(): Int {
        // In-memory phase; it matches applicationData once processPhase has persisted it, but not
        // after loadRuntime reset only the persisted values.
        return currentPhase
    }

    fun getPhase1Strength(): Int {
        return phaseConfig.phase1Strength
    }

    fun getBannerRefreshRate(): Int {
        return phaseConfig.bannerRefreshRate
    }

    val trackO: String
        get() = "" + totalCrashes +"@"+ totalCrashDays

    val trackS: String
        get() = "" + (AdmonMediation.instance.applicationData.currentPhase) + "@" +
                (if(AdmonMediation.instance.applicationData.currentPhase == 1) phaseConfig.phase1Strength.toString() else "") + "@" + AdmonMediation.instance.applicationData.previousPhase

    /**
     * requestInProgress covers both get and delete, so one request runs at a time per manager;
     * retryPending records a delete asked for meanwhile. Every callback path clears the flag first
     * and then sends the queued delete, so a delete asked for during a get goes out after it.
     */
    class CrashDataManager {
        private var requestInProgress: Boolean = false
        private var retryPending: Boolean = false

        fun getCrashDataFromServer() {
            val userHashParams = AdmonMediation.instance.admonConfig.userHashParams()
            val gameId = AdmonMediation.instance.admonConfig.gameId()
            val clientId = AdmonMediation.instance.applicationData.clientId
            val trackingId = AdmonMediation.instance.admonConfig.trackingId()

            AdmonLogger.d("Feature:", "LimitedAdTypes: getCrashDataFromServer $userHashParams $trackingId")

            // Nothing is sent without valid hash params and tracking id.
            if(!AdUtils.isValidString(userHashParams) || !AdUtils.isValidString(trackingId)) {
                return
            }

            // A get asked for while another request runs is dropped, not queued.
            if (requestInProgress) {
                return
            }

            val url = if(AdmonMediation.instance.admonConfig.testMode()) {
                "https://staging.backend.example/admon/rest"
            } else {
                "https://prod.backend.example/admon/rest"
            }
            val params: MutableMap<String, String> = mutableMapOf()
            params["g"] = gameId.toString() // gameId
            params["c"] = clientId.toString() // clientId
            params["tr"] = trackingId // trackingId
            AdmonLogger.d("Feature:", "LimitedAdTypes: getCrashDataFromServer $url $params $userHashParams")

            // Set before sending so a delete asked for meanwhile is queued through retryPending
            // instead of sent alongside.
            requestInProgress = true
            NetworkRequests.sendRequest(url, "firebaseCrashes",  "get",
                params, userHashParams, object : ResponseListener {
                    override fun onSuccess(data: String) {

                        AdmonLogger.d(
                            "Feature:",
                            "LimitedAdTypes: getCrashDataFromServer: downloaded data " + data
                        )
                        // Cleared before handling the body so the queued delete below is able to
                        // send.
                        requestInProgress = false

                        // An empty body still sends any queued delete before returning.
                        if (!AdUtils.isValidString(data)) {
                            if (retryPending) {
                                retryPending = false
                                deleteCrashDataFromServer()
                            }
                            return
                        }

                        try {
                            val jsonData = Json.parseToJsonElement(data).jsonObject
                            // The response must echo firebaseCrashes with action get and carry d;
                            // parse errors, a non-object body and a d that is not an object throw
                            // from jsonObject and end in the catch below.
                            if(!AdUtils.isValidJSONObject(jsonData) || jsonData["c"]?.jsonPrimitive?.contentOrNull != "firebaseCrashes"
                                || jsonData["a"]?.jsonPrimitive?.contentOrNull != "get" || jsonData["d"]?.jsonObject == null) {
                                AdmonLogger.w(
                                    "Feature:",
                                    "LimitedAdTypes: getCrashDataFromServer: Downloaded config is invalid $jsonData"
                                )
                            } else {
                                AdmonLogger.d(
                                    "Feature:",
                                    "LimitedAdTypes: getCrashDataFromServer: config is successfully downloaded $jsonData"
                                )
                                val crashData : JsonObject = jsonData["d"]?.jsonObject ?: buildJsonObject {}

                                // Missing or non-numeric fields default to 0; lc is read as Long
                                // and narrowed to Int for updateCrashesData.
                                val crashes = crashData["crc"]?.jsonPrimitive?.intOrNull ?: 0
                                val crashedDays = crashData["lc"]?.jsonPrimitive?.longOrNull ?: 0L

                                AdmonMediation.instance.featureController.historicalClient.updateCrashesData(crashedDays.toInt(), crashes);
                            }
                        } catch (e: Exception) {
                            AdmonLogger.w("Feature:", "LimitedAdTypes: getCrashDataFromServer: Error in Downloaded config")
                        }

                        if (retryPending) {
                            retryPending = false
                            deleteCrashDataFromServer()
                        }
                    }

                    // Failure leaves historicalClient unchanged.
                    override fun onFailure(errorMessage: String?) {
                        AdmonLogger.w(
                            "Feature:",
                            "LimitedAdTypes: Config failed to download. Reason - $errorMessage"
                        )
                        requestInProgress = false
                        if (retryPending) {
                            retryPending = false
                            deleteCrashDataFromServer()
                        }
                    }
                })
        }

        /**
         * Local crash history is reset before the checks, so it is cleared even when no request is
         * sent or the request is only queued.
         */
        fun deleteCrashDataFromServer() {
            AdmonLogger.d("Feature:", "LimitedAdTypes: deleteCrashDataFromServer")

            AdmonMediation.instance.featureController.historicalClient.resetCrashesDataForUser();

            val userHashParams = AdmonMediation.instance.admonConfig.userHashParams()

            val gameId = AdmonMediation.instance.admonConfig.gameId()
            val clientId = AdmonMediation.instance.applicationData.clientId
            val trackingId = AdmonMediation.instance.admonConfig.trackingId()
            if(!AdUtils.isValidString(userHashParams) || !AdUtils.isValidString(trackingId)) {
                return
            }
            if (requestInProgress) {
                // The delete is sent later from the in-flight request's callback.
                retryPending = true
                return
            }

            val url = if(AdmonMediation.instance.admonConfig.testMode()) {
                "https://staging.backend.example/admon/rest"
            } else {
                "https://prod.backend.example/admon/rest"
            }
            val params: MutableMap<String, String> = mutableMapOf()
            params["g"] = gameId.toString() // gameId
            params["c"] = clientId.toString() // clientId
            params["tr"] = trackingId // trackingId
            AdmonLogger.d("Feature:", "LimitedAdTypes: deleteCrashDataFromServer $url $params $userHashParams")

            requestInProgress = true
            NetworkRequests.sendRequest(url, "firebaseCrashes",  "delete",
                params, userHashParams, object : ResponseListener {
                    override fun onSuccess(data: String) {

                        AdmonLogger.d(
                            "Feature:",
                            "LimitedAdTypes: deleteCrashDataFromServer: downloaded data " + data
                        )
                        requestInProgress = false

                        if (!AdUtils.isValidString(data)) {
                            if (retryPending) {
                                retryPending = false
                                deleteCrashDataFromServer()
                            }
                            return
                        }

                        // The delete response is only checked and logged; no local state changes
                        // from it.
                        try {
                            val jsonData = Json.parseToJsonElement(data).jsonObject

                            if(!AdUtils.isValidJSONObject(jsonData) || jsonData["c"]?.jsonPrimitive?.contentOrNull != "firebaseCrashes"
                                || jsonData["a"]?.jsonPrimitive?.contentOrNull != "delete" || jsonData["d"]?.jsonObject == null) {
                                AdmonLogger.w(
                                    "Feature:",
                                    "LimitedAdTypes: deleteCrashDataFromServer:  Downloaded config is invalid"
                                )
                            } else {
                                AdmonLogger.d(
                                    "Feature:",
                                    "LimitedAdTypes: deleteCrashDataFromServer: config is successfully downloaded"
                                )
                            }
                        } catch (e: Exception) {
                            AdmonLogger.w("Feature:", "LimitedAdTypes: deleteCrashDataFromServer: Error in Downloaded config")
                        }

                        if (retryPending) {
                            retryPending = false
                            deleteCrashDataFromServer()
                        }
                    }

                    // A failed delete is not resent; another request goes out only if a delete was
                    // queued meanwhile.
                    override fun onFailure(errorMessage: String?) {
                        AdmonLogger.w(
                            "Feature:",
                            "LimitedAdTypes: Config failed to download. Reason - $errorMessage"
                        )
                        requestInProgress = false
                        if (retryPending) {
                            retryPending = false
                            deleteCrashDataFromServer()
                        }
                    }
                })
        }
    }

}
