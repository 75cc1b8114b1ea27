/*
 * Works out extra rewarded-video caps and reward for a paying user from the days since their last
 * purchase, optionally lowered or raised by a server payer-prediction score. initialize loads the
 * experiment runtime into config and checks eligibility. Eligible users go through initPredictions
 * and the sampling in updateEligibilityForTracking; others go to fetchPayerScore, which only sends
 * a tracking event. The eligible path always ends in markConfigReady, either directly or from the
 * network callback, and that calls calculateValues. calculateValues reads the shared prediction
 * fields in mediationData, tracks the result and hands a JSON string to the application.
 */
package app.feature.rvcooldown

import admon.mediation.AdmonMediation
import app.health.FeatureHealth
import app.net2.AdUtils
import app.net2.FeatureEligibility
import app.net2.Logger2
import app.net2.NetworkRequests
import app.net2.ResponseListener
import feature.FeatureModule
import kotlin.random.Random
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put

/**
 * AdMon Feature: RV Coolddown for payers
 */
internal class RvCoolDownPayers : FeatureModule {

    /**
     * Set to true only by updateEligibility and never reset here; calculateValues does nothing
     * while it is false.
     */
    private var featureEnabled = false
    /**
     * Results of calculateValues, read by sendDataToApplication; they stay 0 until a calculation
     * runs with an in-range purchase index.
     */
    var incrementCapsUsed = 0
    var additionalCapsUsed = 0
    var additionalRewardUsed = 0
    /**
     * When true, calculateValues also waits for adSurfacingCallbackReceived. Both flags are set
     * only through the update methods below, which do not call calculateValues themselves.
     */
    var adSurfacingVideoFeature = false
    /**
     * Set only by markConfigReady; calculateValues returns early until it is true.
     */
    var configReady = false
    var adSurfacingCallbackReceived = false
    /**
     * Parsed runtime settings; its cap, threshold and reward lists are indexed by
     * getPurchaseDiffIndex.
     */
    val config = RvCoolDownConfig()

    override suspend fun initialize() {
        Logger2.d("Feature:", "RVCoolDownPayers: initialize")
        val isValid = loadRuntime()
        if (!isValid) { //If config isn't valid
            // The score-only path also runs when the runtime is unusable, so such payers still
            // produce one tracking event.
            fetchPayerScore()
            return
        }

        // Must run before isFeatureEnabled, since it is the only setter of featureEnabled.
        updateEligibility()
        if (isFeatureEnabled()) {
            // initPredictions can reach markConfigReady and calculateValues synchronously, before
            // updateEligibilityForTracking has refreshed the tracking flag.
            initPredictions()
            updateEligibilityForTracking()
        } else {
            fetchPayerScore()
        }
    }

    /**
     * A stored 0.0 is treated as unset and normalised to -1.0, the value used throughout for "no
     * prediction". The method then either marks the config ready at once or defers that to
     * fetchDsModelConfig.
     */
    private fun initPredictions() {
        with(AdmonMediation.instance) {
            if (mediation.mediationData.dsModelFirstPayerPrediction == 0.0)
                mediation.mediationData.dsModelFirstPayerPrediction = -1.0
            if (mediation.mediationData.dsModelCurrentPayerPrediction == 0.0)
                mediation.mediationData.dsModelCurrentPayerPrediction = -1.0

            // In test mode the new-payer shortcut is skipped, so a recent purchaser still reaches
            // the switch check and the fetch.
            if(!admonConfig.testMode()) { //Non-test mode
                if (applicationData.lastPurchaseDay <= 3) {
                    //New Payer. No need for ds-model
                    mediation.mediationData.dsModelCurrentPayerPrediction = -1.0
                    // With the prediction at -1.0, calculateValues falls back to the base cap for
                    // this user.
                    markConfigReady()
                    return
                }
            }

            if(config.dSModelSwitch == 0) { //DS-model disabled
                markConfigReady()
                return
            }
            // Readiness now comes from the network callback, which calls markConfigReady on
            // success and on failure.
            fetchDsModelConfig()
        }
    }

    fun isFeatureEnabled() = featureEnabled

    /**
     * Both variant strings must be valid even though only one is used. A variant other than 1 or 2
     * passes an empty runtime to config.loadRuntime, and that call's result decides validity.
     */
    override fun loadRuntime(): Boolean {
        with(AdmonMediation.instance) {
            val var1Config = admonConfig.getRuntime("admon_payer_rv_cooldown_var1")
            val var2Config = admonConfig.getRuntime("admon_payer_rv_cooldown_var2")
            if (!AdUtils.isValidString(var1Config) || !AdUtils.isValidString(var2Config))
                return false
            val dataVariant = admonConfig.getExperimentVariant("admon_payer_rv_cooldown")
            val runtime = when (dataVariant) {
                1 -> var1Config
                2 -> var2Config
                else -> ""
            }
            val isValid = config.loadRuntime(runtime)
            // Validity and the parsed config are reported to FeatureHealth in both outcomes.
            FeatureHealth.checkRuntime("RVPayerCoolDown", isValid, runtime, config.toString())
            return isValid
        }
    }

    fun updateAdSurfacingCallbackReceived() {
        adSurfacingCallbackReceived = true
    }

    fun updateAdSurfacingVideoFeatureStatus(status: Boolean) {
        adSurfacingVideoFeature = status
    }

    /**
     * Both checks always run, so reason and params record every failing condition with an "@"
     * after each. A user failing both gives reason "calendar_day@payer_flag@" and params of the
     * calendar day, then "false@".
     */
    override suspend fun updateEligibility() {
        Logger2.d("Feature:", "RVCoolDownPayers: updateEligibility")
        var isEligible = true
        val reason = StringBuilder()
        val params = StringBuilder()

        //Eligibility condition
        if (!FeatureEligibility.isUserCalendarDayEligible(config.minDaysFromInstall)) {
            isEligible = false
            reason.append("calendar_day@")
            params.append(AdmonMediation.instance.applicationData.calendarDay).append("@")
        }

        //Eligibility condition (Payer only feature)
        if (!AdmonMediation.instance.applicationData.payerStatus) {
            isEligible = false
            reason.append("payer_flag@")
            params.append(AdmonMediation.instance.applicationData.payerStatus).append("@")
        }

        FeatureHealth.checkEligibility("RVPayerCoolDown", isEligible, reason.toString(), params.toString())
        if (!isEligible) {
            return
        }
        featureEnabled = true   //Mark feature as enabled
        Logger2.d("Feature:", "RVCoolDownPayers: feature enabled")
    }

    /**
     * Requests the payer score and stores it as the current prediction. Every rejection goes
     * through onFailure, which also calls markConfigReady, so calculateValues runs whether or not
     * a score arrives.
     */
    fun fetchDsModelConfig() {
        with(AdmonMediation.instance) {
            val userHashParams = admonConfig.userHashParams()
            val gameId = admonConfig.gameId()
            val clientId = applicationData.clientId
            val syncId = admonConfig.trackingId()
            // The test-mode flag picks the staging or the production endpoint.
            val baseURL =
                if (admonConfig.testMode()) "https://staging.admon.example/admon/rest" else "https://prod.admon.example/admon/rest"

            val params:MutableMap<String, String> = mutableMapOf(
                "gid" to gameId.toString(),
                "env" to AdUtils.getEnvString(),
                "cli" to clientId.toString(),
                "syncId" to syncId
            )

            NetworkRequests.sendRequest(
                baseURL,
                "payerScore",
                "get",
                params,
                userHashParams,
                object : ResponseListener {
                    override fun onSuccess(data: String) {
                        Logger2.d("Feature:", "RVCoolDownPayers: fetchRuntime: downloaded data $data")
                        if (!AdUtils.isValidString(data)) {
                            onFailure("")
                            return
                        }

                        try {
                        // Malformed JSON or a non-object element throws an
                        // IllegalArgumentException subtype, which is caught below and routed to
                        // onFailure.
                        val configObj = Json.parseToJsonElement(data).jsonObject
                        // The envelope must echo command "payerScore" and action "get", have s
                        // exactly true and carry an object under d.
                        if (!AdUtils.isValidJSONObject(configObj) ||
                            configObj["c"]?.jsonPrimitive?.contentOrNull != "payerScore" ||
                            configObj["a"]?.jsonPrimitive?.contentOrNull != "get" ||
                            configObj["s"]?.jsonPrimitive?.booleanOrNull != true ||
                            configObj["d"]?.jsonObject == null
                        ) { //Verify config object to have valid values
                            Logger2.w("Feature:", "RVCoolDownPayers: Downloaded config is invalid $configObj")
                            onFailure("")
                            return
                        }
                        Logger2.d(
                            "Feature:",
                            "RVCoolDownPayers: fetchRuntime: config is successfully downloaded $configObj"
                        )
                        val results = configObj["d"]?.jsonObject ?: buildJsonObject { }
                        // d.m holds the score as a JSON string, which is parsed a second time
                        // below.
                        val payerScoreStr = results["m"]?.jsonPrimitive?.contentOrNull ?: ""
                        if (!AdUtils.isValidString(payerScoreStr)) {
                            onFailure("")
                            return
                        }
                        val payerScore = Json.parseToJsonElement(payerScoreStr).jsonObject
                        // A score is accepted only with a non-empty id and a numeric sc.
                        if (AdUtils.isValidJSONObject(payerScore) &&
                            AdUtils.isValidString(payerScore["id"]?.jsonPrimitive?.contentOrNull) &&
                            payerScore["sc"]?.jsonPrimitive?.doubleOrNull != null) {
                            //Apply the score only if it is not older than the last purchase
                            payerScore["lu"]?.jsonPrimitive?.longOrNull?.let {
                                // Both sides go through getMidnightTimestamp, so an lu on the same
                                // day as the purchase still counts as fresh. If lu is missing or
                                // not a long, the stored prediction is left unchanged.
                                if (AdUtils.getMidnightTimestamp(applicationData.lastPurchaseDay.toLong()) <= AdUtils.getMidnightTimestamp(payerScore["lu"]?.jsonPrimitive?.longOrNull ?: 0L)) {
                                    mediation.mediationData.dsModelCurrentPayerPrediction = payerScore["sc"]?.jsonPrimitive?.doubleOrNull ?: -1.0
                                }
                            }
                            // Ready is marked even when a stale score was ignored; calculateValues
                            // then uses whatever prediction is stored.
                            markConfigReady()
                        } else {
                            onFailure("")
                            return
                        }
                        } catch (e: IllegalArgumentException) {
                            onFailure(e.message)
                        }
                    }

                    override fun onFailure(data: String?) {
                        Logger2.w("Feature:", "RVCoolDownPayers: Config failed to download. Reason - $data")
                        // Only users sampled in by updateEligibilityForTracking (flag 1) send the
                        // data_absent event.
                        if (mediation.mediationData.rvCoolDownPayersTrackingFlag == 1) {
                            mediation.trackAd("admon_payer_RV_cooldown", "", "data_absent", "", "Previous session data not found", "")
                        }
                        markConfigReady()
                    }
                }
            )
        }
    }

    /**
     * Reporting-only path: it never touches config or featureEnabled and sends at most one event,
     * carrying either the score or "-1". Non-payers and users without a valid tracking id send
     * nothing.
     */
    fun fetchPayerScore() {
        with(AdmonMediation.instance) {
            if (!applicationData.payerStatus)    //Non-payer
                return
            val trackingId = admonConfig.trackingId()
            if (!AdUtils.isValidString(trackingId))
                return

            // New payers are reported as "-1" without a network request.
            if(applicationData.lastPurchaseDay <= 3) {//New Payer
                trackCoolDownAd("-1")
                return
            }

            val userHashParams = admonConfig.userHashParams()
            val gameId = admonConfig.gameId()
            val clientId = applicationData.clientId
            val syncId = admonConfig.syncId()
            val baseURL =
                if (admonConfig.testMode()) "https://staging.admon.example/admon/rest" else "https://prod.admon.example/admon/rest"

            val params:MutableMap<String, String> = mutableMapOf(
                "gid" to gameId.toString(),
                "env" to AdUtils.getEnvString(),
                "cli" to clientId.toString(),
                "syncId" to syncId
            )

            NetworkRequests.sendRequest(
                baseURL,
                "payerScore",
                "get",
                params,
                userHashParams,
                object : ResponseListener {
                    override fun onSuccess(data: String) {
                        Logger2.d("Feature:", "RVCoolDownPayers: fetchRuntime: downloaded data $data")
                        if (!AdUtils.isValidString(data)) {
                            onFailure("")
                            return
                        }

                        try {
                        val configObj = Json.parseToJsonElement(data).jsonObject
                        if (!AdUtils.isValidJSONObject(configObj) ||
                            configObj["c"]?.jsonPrimitive?.contentOrNull != "payerScore" ||
                            configObj["a"]?.jsonPrimitive?.contentOrNull != "get" ||
                            configObj["s"]?.jsonPrimitive?.booleanOrNull != true ||
                            configObj["d"]?.jsonObject == null
                        ) { //Verify config object to have valid values
                            Logger2.w("Feature:", "RVCoolDownPayers: Downloaded config is invalid $configObj")
                            onFailure("")
                            return
                        }
                        Logger2.d(
                            "Feature:",
                            "RVCoolDownPayers: fetchRuntime: config is successfully downloaded $configObj"
                        )
                        val results = configObj["d"]?.jsonObject ?: buildJsonObject { }
                        val payerScoreStr = results["m"]?.jsonPrimitive?.contentOrNull ?: ""
                        if (!AdUtils.isValidString(payerScoreStr)) {
                            onFailure("")
                            return
                        }
                        val payerScore = Json.parseToJsonElement(payerScoreStr).jsonObject
                        if (AdUtils.isValidJSONObject(payerScore) &&
                            AdUtils.isValidString(payerScore["id"]?.jsonPrimitive?.contentOrNull) &&
                            payerScore["sc"]?.jsonPrimitive?.doubleOrNull != null) {
                            val score = payerScore["sc"]?.jsonPrimitive?.doubleOrNull ?: -1.0
                            // The score is sent as a Double string, for example "0.42".
                            trackCoolDownAd(score.toString())
                        } else {
                            onFailure("")
                            return
                        }
                        } catch (e: IllegalArgumentException) {
                            onFailure(e.message)
                        }
                    }

                    override fun onFailure(data: String?) {
                        // Every failure, including invalid payloads routed here from onSuccess,
                        // reports "-1" without logging.
                        trackCoolDownAd("-1")
                    }
                }
            )
        }
    }

    /**
     * Resamples only when the flag is unset (-1) or the sampling rate has changed. Otherwise the
     * stored 0 or 1 is kept, so a user's membership stays fixed while the rate is unchanged.
     */
    fun updateEligibilityForTracking() {
        val trackingFraction = config.failureSamplingRate
        with(AdmonMediation.instance) {
            Logger2.d("Feature:", "RVCoolDownPayers: updateEligibilityForTracking: flag - ${mediation.mediationData.rvCoolDownPayersTrackingFlag}")
            if (mediation.mediationData.rvCoolDownPayersTrackingFlag == -1 || trackingFraction != mediation.mediationData.rvCoolDownPayersTrackingFraction) {
                mediation.mediationData.rvCoolDownPayersTrackingFraction = trackingFraction
                var result = false
                // The draw is one of 101 equally likely values from 0.00 to 1.00. With a rate of
                // 0.25, draws 0.00 to 0.25 pass, which is 26 of 101. A rate of 1.0 always passes.
                val intResult = IntRange(0, 100).random(Random).toDouble() / 100
                // A rate of 0 or below always gives flag 0, even for a draw of 0.00.
                if (trackingFraction > 0.0) {
                    result = intResult <= trackingFraction
                }
                Logger2.d("Feature:", "RVCoolDownPayers: updateEligibilityForTracking: updated flag - $result")
                mediation.mediationData.rvCoolDownPayersTrackingFlag = if (result) 1 else 0
            }
        }
    }

    /**
     * Guarded by three preconditions: the feature is enabled, the config is ready, and the
     * ad-surfacing callback has arrived when that feature is on. Each call that passes the guards
     * tracks and sends the values again.
     */
    fun calculateValues() {
        if(!featureEnabled) //Feature not enabled
            return
        if((adSurfacingVideoFeature && !adSurfacingCallbackReceived) || !configReady) //Wait for adSurfacing callback or till entire config is not resolved
            return
        with(AdmonMediation.instance) {
            val currentPayerPrediction = mediation.mediationData.dsModelCurrentPayerPrediction
            // The first prediction is captured once. If the current value is still -1.0, it stays
            // unset and can be filled by a later call.
            if(mediation.mediationData.dsModelFirstPayerPrediction == -1.0)  //Initialise first-payer prediction
                mediation.mediationData.dsModelFirstPayerPrediction = currentPayerPrediction
            val purchaseDiffIndex = getPurchaseDiffIndex()
            // An index outside baseRVCaps means nothing is computed, tracked or sent. For example,
            // an empty purchaseDiffDays list yields -1.
            if(purchaseDiffIndex in 0 until config.baseRVCaps.size) {
                var dsModelPredicted = 0
                //PURCHASE OBJECT EXISTS
                val baseRVCap = config.baseRVCaps[purchaseDiffIndex]
                // dSRVCaps, dSModelThreshold and the additional lists are indexed with the same
                // value, so they must be at least as long as baseRVCaps.
                val modelRVCap = config.dSRVCaps[purchaseDiffIndex]
                val threshold = config.dSModelThreshold[purchaseDiffIndex]

                if(currentPayerPrediction == -1.0) {    //DS-Model prediction is not present
                    incrementCapsUsed = baseRVCap
                } else {
                    // A prediction below the threshold takes the larger cap. Base 3 with model 5
                    // gives 5 and dsModelPredicted 1. Base 5 with model 3 gives 5 and 0. Equal
                    // caps such as 4 and 4 give 1.
                    if (currentPayerPrediction >= threshold || config.dSModelSwitch == 0) { //Prediction at or above threshold, or ds-model disabled
                        incrementCapsUsed = baseRVCap
                    } else {
                        incrementCapsUsed = maxOf(modelRVCap, baseRVCap)
                        dsModelPredicted = if (incrementCapsUsed == modelRVCap) //Ds-model predicted more caps
                            1
                        else
                            0
                    }
                }

                val baseRVCapIncrement = config.additionalCapsCount[purchaseDiffIndex]
                val rewardIncrement = config.additionalCapsReward[purchaseDiffIndex]
                // Any switch value other than 1 zeroes both additional values.
                if (config.additionalCapSwitch == 1) {   //Additional caps and/or reward
                    additionalCapsUsed = baseRVCapIncrement
                    additionalRewardUsed = rewardIncrement
                } else {
                    additionalCapsUsed = 0
                    additionalRewardUsed = 0
                }
                val executionReason = mediation.mediationData.dsModelFirstPayerPrediction.toString() + "@" + currentPayerPrediction.toString() + "@" + dsModelPredicted
                val payerStatus = applicationData.calendarDay.toString() + "@" + applicationData.lastPurchaseDay.toString()
                val prevPayerStatus = applicationData.prevSessionRVCapHit.toString() + "@" + applicationData.prevSessionRVWatched.toString()
                val coinGranted = applicationData.prevSessionCoinGranted.toString()
                // Video limit, increment caps and additional caps joined by "@", for example
                // "10@5@2".
                val uniqueInfo = admonConfig.videoLimit.toString() + "@" + incrementCapsUsed + "@" + additionalCapsUsed
                mediation.trackAd("admon_payer_RV_cooldown", executionReason, payerStatus, prevPayerStatus, coinGranted, uniqueInfo)
                // Sent only after tracking and only when the purchase index was in range.
                sendDataToApplication()
            }
        }
    }

    /**
     * Treats purchaseDiffDays as ascending bucket bounds and returns the first i with diff <=
     * purchaseDiff[i + 1], or the last index otherwise. With [0, 7, 30]: a diff of 5 gives 0, 20
     * gives 1, and 45 gives 2. A one-element list always gives 0.
     */
    fun getPurchaseDiffIndex() : Int {
        val purchaseDiff = config.purchaseDiffDays
        val diff = AdmonMediation.instance.applicationData.lastPurchaseDay
        var index = -1
        for(i in 0 until (purchaseDiff.size -1)) {
            if(diff <= purchaseDiff[i + 1]) { //Find index where purchase diff should lie
                index = i
                break
            }
        }
        if(index == -1)
            index = purchaseDiff.size -1

        return index
    }

    /**
     * Builds a JSON object of three integers, for example
     * {"incrementCapsUsed":5,"additionalCapsUsed":2,"additionalRewardUsed":100}. Nothing is
     * delivered when no listener is set, and exceptions are logged rather than thrown.
     */
    fun sendDataToApplication() {
        Logger2.d("Feature:", "RVCoolDownPayers: sendDataToApplication incrementCapsUsed - $incrementCapsUsed additionalCapsUsed - $additionalCapsUsed additionalRewardUsed - $additionalRewardUsed")
        try {
            val jsonObj = buildJsonObject {
                put("incrementCapsUsed", incrementCapsUsed)
                put("additionalCapsUsed", additionalCapsUsed)
                put("additionalRewardUsed", additionalRewardUsed)
            }.toString()
            AdmonMediation.instance.featureListeners?.rvCoolDownPayersData(jsonObj)
        } catch (ex: Exception) {
            Logger2.e("Feature:", "Could not send RV CoolDown Payers data to application", ex)
        }
    }

    /**
     * Uses the same event name as calculateValues but fills only the execution reason, with the
     * score or "-1", and the payer status; the other fields are empty.
     */
    fun trackCoolDownAd(dsModelValue: String) {
        with(AdmonMediation.instance) {
            val executionReason = dsModelValue
            val payerStatus = applicationData.calendarDay.toString() + "@" + applicationData.lastPurchaseDay.toString()
            val prevPayerStatus = ""
            val coinGranted = ""
            val uniqueInfo = ""
            mediation.trackAd("admon_payer_RV_cooldown", executionReason, payerStatus, prevPayerStatus, coinGranted, uniqueInfo)
        }
    }

    /**
     * Every call reruns calculateValues, so it is the single trigger that turns a resolved config
     * into tracked and delivered values.
     */
    fun markConfigReady() {
        configReady = true
        calculateValues()
    }
}
