/*
 * Keeps one app session's state (screen, puzzle, ad timing, payer and calendar data) in a private
 * SessionData and saves it as a JSON file whose name carries the configured game id. initialize
 * reads the file first and then refreshes the startup values, so updateCalendarDay compares
 * against the day saved in the last session. The onScreenChange, onWordClear, onPuzzleClear and
 * rewarded-video handlers copy optional keys from incoming JsonObjects into the store, and
 * onAppPause writes the store back to disk. The getters mostly read the store directly, but
 * buildNumber, calendarDay and payerStatus return automation values instead while automation is
 * running.
 */
package app.data

import admon.mediation.AdmonMediation
import app.velmetro.AutomationData
import app.net2.AdUtils
import app.net2.FileAccess
import app.net2.Logger2
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Every getter, setter and handler below reads or writes the single store, so a value set by one
 * handler shows up in every later read until something else overwrites it.
 */
class ApplicationData {

    private val store = SessionData()

    /**
     * The name is built again on every load and save, so admonConfig must be able to give a game
     * id before either one runs, and each game id gets its own file.
     */
    private fun dataFileName(): String {
        return "${AdmonMediation.instance.admonConfig.gameId()}-applicationData.json"
    }

    /**
     * Reads the file and hands the parsed object to store.parseJson only when
     * AdUtils.isValidString accepts the text. The inner catch handles bad JSON and logs the raw
     * text. The outer catch handles read failures. Either way the exception is logged and not
     * rethrown, and the store keeps the values it already had.
     */
    fun loadData() {
        Logger2.d("Data:", "ApplicationData: loadData")

        try {
            val dataFileContentStr = FileAccess.readFile(dataFileName())
            Logger2.d("Data:", "ApplicationData: loadData: loaded - $dataFileContentStr")

            if(AdUtils.isValidString(dataFileContentStr)) {
                try {
                    val dataFileContentJSON = Json.parseToJsonElement(dataFileContentStr)
                    store.parseJson(dataFileContentJSON.jsonObject)
                } catch(e: Exception) {
                    Logger2.e("Data:", "ApplicationData: Could not parse data of loadData $dataFileContentStr", e)
                }
            }
        } catch(e: Exception) {
            Logger2.e("Data:", "ApplicationData: Could not parse data of loadData", e)
        }
    }

    /**
     * Serializes the store and writes it only when AdUtils.isValidJSONObject accepts the result;
     * any exception from toJson or writeFile is logged and swallowed, so callers such as
     * onAppPause carry on.
     */
    fun saveData() {
        Logger2.d("Data:", "ApplicationData: saveRuntime")

        try {
            val jsonObj = store.toJson()

            if(AdUtils.isValidJSONObject(jsonObj)) {
                FileAccess.writeFile(destination = dataFileName(), content = jsonObj.toString())
            }
        } catch(e: Exception) {
            Logger2.e("Data:", "ApplicationData: Could not parse data of saveData", e)
        }
    }

    /**
     * Undoes setScreenOverride by putting back the saved screen and emptying the saved slot; a
     * second call in a row therefore sets screen to that emptied value.
     */
    fun clearScreenOverride() {
        store.screen = store.oldScreenBeforeOverride
        store.oldScreenBeforeOverride = ""
    }

    fun setAppPause(appPause: Boolean) {
        store.appPause = appPause
    }

    fun recordAppPauseTime() {
        store.appPauseTime = AdUtils.currentTimestamp
    }

    /**
     * Runs after loadData in initialize; updatePayerStatus is called with its default, so the
     * payer check uses the stored purchase timestamp, not today's midnight.
     */
    fun refreshStartupData() {
        updateBuildNumber()
        updateCalendarDay()
        updateClientId()
        updatePayerStatus()
    }

    /**
     * If getBuildNumber throws, the build number from the loaded file stays in place.
     */
    fun updateBuildNumber() {
        try {
            val buildNum = AdUtils.getBuildNumber()
            store.buildNumber = buildNum
        } catch (e: Exception) {
            Logger2.e("Data:", "ApplicationData: Could not get build number of the application", e)
        }
    }

    val appOpenView: Boolean
        get() = store.adDataField.isAppOpenView

    val appPause: Boolean
        get() = store.appPause

    val appPauseStatus: String
        get() = store.adAppPauseStatus

    val appPauseTime: Long
        get() = store.appPauseTime

    val appSoundStatus: Boolean
        get() = store.appSoundStatus

    val bannerPositionTrackingFlag: Int
        get() = store.bannerTrackingField.bannerPositionTrackingFlag

    val bannerPositionTrackingFraction: Double
        get() = store.bannerTrackingField.bannerPositionTrackingFraction

    val bannerRequestTrackingFlag: Int
        get() = store.bannerTrackingField.bannerRequestTrackingFlag

    val bannerRequestTrackingFraction: Double
        get() = store.bannerTrackingField.bannerRequestTrackingFraction

    /**
     * While automation is running and its "BuildNum" value is non-empty, that text is parsed with
     * toInt and returned instead of the stored number; toInt throws NumberFormatException on
     * non-numeric text, and nothing here catches it.
     */
    val buildNumber: Int
        get() {
            if(AdmonMediation.instance.isAutomationRunning) {
                if(AutomationData.instance.getPrimitiveUserData("BuildNum").isNotEmpty()) {
                    Logger2.d("Automation:", "updated build number = ${AutomationData.instance.getPrimitiveUserData("BuildNum")}")
                    return AutomationData.instance.getPrimitiveUserData("BuildNum").toInt()
                }
            }

            return store.buildNumber
        }

    /**
     * Same override pattern as buildNumber, keyed on "calendarDayOfUser"; the stored day it would
     * otherwise return comes from updateCalendarDay.
     */
    val calendarDay: Int
        get() {
            if (AdmonMediation.instance.isAutomationRunning) {
                val automationData =
                        AutomationData.instance.getPrimitiveUserData("calendarDayOfUser")
                if (automationData.isNotEmpty())
                    return automationData.toInt()
            }

            return store.calendarDay
        }

    val clientId: Int
        get() = store.clientId

    val currentPhase: Int
        get() = store.crashDataField.currentPhase

    val firstSessionOfTheDay: Boolean
        get() = store.firstSessionOfDay

    val interstitialGameViewRequestCount: Int
        get() = store.adDataField.interstitialGameViewRequestCount

    val interstitialView: Boolean
        get() = store.adDataField.isInterstitialView

    val itViewCallFromMainPuzzle: Boolean
        get() = store.adDataField.itViewCallFromMainPuzzle

    val lastAdViewName: String
        get() = store.adDataField.lastAdViewName

    val lastAdViewTime: Long
        get() = store.adDataField.lastAdViewTime

    val lastAudioCloseTime: Long
        get() = store.adDataField.lastAudioCloseTime

    val lastAudioCloseTimestamp: Long
        get() = store.adDataField.lastAudioCloseTimestamp

    val lastAudioViewTime: Long
        get() = store.adDataField.lastAudioViewTime

    val lastInterstitialCloseTime: Long
        get() = store.adDataField.lastInterstitialCloseTime

    val lastInterstitialShowTime: Long
        get() = store.adDataField.lastInterstitialShowTime

    val lastPurchaseDay: Int
        get() = store.lastPurchaseDay

    val lastRewardedVideoCloseTime: Long
        get() = store.adDataField.lastRewardedVideoCloseTime

    /**
     * Sanitizes on every read and leaves the raw lastScreen in the store untouched; sanitizeScreen
     * below does the same for the current screen.
     */
    val lastSanitizeScreen: String
        get() = AdUtils.sanitizeToLowercaseAlphabets(store.lastScreen)

    /**
     * Only the automation text "1" gives true; any other non-empty text, such as "0" or "true",
     * gives false, and only empty text falls back to the stored status.
     */
    val payerStatus: Boolean
        get() {
            if (AdmonMediation.instance.isAutomationRunning) {
                val isPayer =
                        AutomationData.instance.getPrimitiveUserData("isPayer")
                if (isPayer.isNotEmpty())
                    return isPayer == "1"
            }

            return store.payerStatus
        }

    val phaseLogicToRun: Int
        get() = store.crashDataField.phaseLogicToRun

    val popup: Boolean
        get() = store.popup

    val prevSessionCoinGranted: Int
        get() = store.adDataField.prevSessionCoinGranted

    val prevSessionRVCapHit: Int
        get() = store.adDataField.prevSessionRVCapHit

    val prevSessionRVWatched: Int
        get() = store.adDataField.prevSessionRVWatched

    val previousPhase: Int
        get() = store.crashDataField.previousPhase

    val puzzle: Int
        get() = store.puzzleDataField.puzzle

    val puzzleClearThresholdStatus: Boolean
        get() = store.puzzleDataField.puzzleClearThresholdStatus

    val puzzleClearTime: Int
        get() = store.puzzleDataField.puzzleClearTime

    val puzzleLeftWords: Int
        get() = store.puzzleDataField.puzzleLeftWords

    val puzzleOpenTime: Long
        get() = store.puzzleDataField.puzzleOpenTime

    val puzzleType: String
        get() = store.puzzleDataField.puzzleType

    val rewardedVideoGameViewRequestCount: Int
        get() = store.adDataField.rewardedVideoGameViewRequestCount

    val rewardedVideoView: Boolean
        get() = store.adDataField.isRewardedVideoView

    val sanitizeScreen: String
        get() = AdUtils.sanitizeToLowercaseAlphabets(store.screen)

    val screen: String
        get() = store.screen

    val sessionNumOfTheDay: Int
        get() = store.sessionNumOfTheDay

    val timeSinceLastAO: Long
        get() = store.adDataField.timeSinceLastAO

    val timeSinceLastAudio: Long
        get() = store.adDataField.timeSinceLastAudio

    val timeSinceLastIT: Long
        get() = store.adDataField.timeSinceLastIT

    val timeSinceLastMP: Long
        get() = store.adDataField.timeSinceLastMP

    val timeSinceLastRV: Long
        get() = store.adDataField.timeSinceLastRV

    val timeSinceLastSTA: Long
        get() = store.adDataField.timeSinceLastSTA

    val totalSoftLaunchInADay: Int
        get() = store.totalSoftLaunchInADay

    /**
     * Both timestamps are cut down to local midnight, so the difference is a whole number of days,
     * and dividing by 86400 (seconds per day) counts the days since install, with the install day
     * as 0.
     */
    fun updateCalendarDay() {

        val installDaySinceEpoch =
            AdUtils.getLocalMidnightTimestampUsingUtc(AdmonMediation.instance.admonConfig.installTimestamp())

        val currentDaySinceEpoch =
            AdUtils.getLocalMidnightTimestampUsingUtc(AdUtils.currentTimestamp)

        val installDateEpochDiff = currentDaySinceEpoch - installDaySinceEpoch

        // Example: installed at midnight of some day and now 2 days 5 hours later, the two
        // midnights are 172800 apart, giving day 2.
        val calendarDayOfUser =
            (installDateEpochDiff / 86400).toInt()

        // This compares against the calendarDay loaded from the file, so loadData must run first.
        // A new day starts the session count at 1. On the same day the count grows by one per
        // call, and firstSessionOfDay is set to false.
        if(store.calendarDay != calendarDayOfUser) {
            store.firstSessionOfDay = true
            store.sessionNumOfTheDay = 1

            store.calendarDay = calendarDayOfUser
        } else {
            store.firstSessionOfDay = false
            store.sessionNumOfTheDay++
        }

        Logger2.d("Data:", "updateCalendarDay: calendarDay - ${store.calendarDay} sessionNumOfDay - ${store.sessionNumOfTheDay} firstSessionOfDay - ${store.firstSessionOfDay}")
    }

    /**
     * Android gives 0 and iOS gives 1; if neither flag is set, clientId keeps whatever was loaded
     * or set before.
     */
    fun updateClientId() {
        if(AdUtils.isAndroid) store.clientId = 0
        else if(AdUtils.isIOS) store.clientId = 1
    }

    /**
     * The request counters and the session RV counters below only ever go up here; capRVCount is
     * set back to 0 only by onRewardedVideoCapReset.
     */
    fun incInterstitialGameViewRequestCount() {
        store.adDataField.interstitialGameViewRequestCount += 1
    }

    fun incRewardedVideoGameViewRequestCount() {
        store.adDataField.rewardedVideoGameViewRequestCount += 1
    }

    fun incrementCapRVCount() {
        store.adDataField.capRVCount += 1
    }

    fun incrementSessionRVWatched() {
        store.adDataField.sessionRVWatched += 1
    }

    fun incrementTotalSoftLaunchInADay() {
        store.totalSoftLaunchInADay += 1
    }

    /**
     * loadData must run before refreshStartupData, or updateCalendarDay would compare against the
     * store's starting values and treat every launch as a new day.
     */
    fun initialize() {
        Logger2.d("Data:", "ApplicationData: initialize")

        loadData()
        refreshStartupData()
    }

    /**
     * The pause flag and pause time are set before saveData, so the saved file records that the
     * app was paused and when.
     */
    fun onAppPause() {
        setAppPause(true)
        recordAppPauseTime()
        saveData()
    }

    /**
     * Clears the pause flag and the three ad-view flags but leaves appPauseTime as recorded and
     * does not save; the file keeps the paused state until the next save.
     */
    fun onAppResume() {
        setAppPause(false)
        setInterstitialView(false)
        setRewardedVideoView(false)
        setAppOpenView(false)
    }

    /**
     * Each key is optional and leaves its field alone when absent. A present but null or
     * non-matching value becomes "" or 0, e.g. "puzzleTime":"abc" gives 0. An object or array
     * value makes jsonPrimitive throw, which is logged.
     */
    fun onPuzzleClear(data: JsonObject) {

        try {
            if (data.containsKey("puzzleType")) {
                val puzzleTypeJsonVal = data["puzzleType"]?.jsonPrimitive?.contentOrNull

                Logger2.d("Data:", "onPuzzleClear: puzzleType - $puzzleTypeJsonVal")

                store.puzzleDataField.puzzleType = data["puzzleType"]?.jsonPrimitive?.contentOrNull ?: ""
            }

            if (data.containsKey("puzzleTime")) {
                val puzzleTime = data["puzzleTime"]?.jsonPrimitive?.intOrNull

                Logger2.d("Data:", "onPuzzleClear: puzzleTime - $puzzleTime")

                store.puzzleDataField.puzzleClearTime = data["puzzleTime"]?.jsonPrimitive?.intOrNull ?: 0
            }
        } catch(e: Exception) {
            Logger2.e("Feature:", "ApplicationData: Could not parse data on puzzle clear", e)
        } finally {
            // Runs whether or not parsing failed, so a puzzle clear always resets the threshold
            // status to false.
            store.puzzleDataField.puzzleClearThresholdStatus = false
        }
    }

    /**
     * Session RV cap hits are counted separately from capRVCount, which the reset below zeroes
     * without touching this count.
     */
    fun onRewardedVideoCapHit() {
        store.adDataField.sessionRVCapHit += 1
    }

    fun onRewardedVideoCapReset() {
        store.adDataField.capRVCount = 0
    }

    /**
     * Adds to the running session total; a missing key adds nothing, and a non-integer value adds
     * 0, e.g. {"coinGranted":25} raises the total by 25 while {"coinGranted":"x"} leaves it
     * unchanged.
     */
    fun onRewardedVideoCoinGranted(data: JsonObject) {
        try {
            if (data.containsKey("coinGranted")) {
                val coinGrantedForRewardedVideo = data["coinGranted"]?.jsonPrimitive?.intOrNull ?: 0

                store.adDataField.sessionCoinGranted += coinGrantedForRewardedVideo
            }
        } catch(e: Exception) {
            Logger2.e("Data:", "ApplicationData: Could not parse data on rewarded video coin granted", e)
        }
    }

    /**
     * The feature controller is called before any store update, so it still sees the old screen
     * and puzzle values, and an exception from it skips every update below. Each key is handled on
     * its own, so a message may carry any subset.
     */
    suspend fun onScreenChange(data: JsonObject)
    {
        try {
            // pass this message to the feature controller
            AdmonMediation.instance.featureController.onScreenChange(data)

            // Changing screen
            if(data.containsKey("currScreen")) {
                // Copying the screen before overwriting it keeps exactly one step of history:
                // after "home" then "shop", lastScreen is "home" and screen is "shop".
                store.lastScreen = store.screen

                val screenVal = data["currScreen"]?.jsonPrimitive?.contentOrNull
                Logger2.d("Data:", "onScreenChange: screen - $screenVal")

                store.screen = data["currScreen"]?.jsonPrimitive?.contentOrNull ?: ""
            }

            // Opening or closing a popup
            if(data.containsKey("isPopup")) {
                val popupVal = data["isPopup"]?.jsonPrimitive?.booleanOrNull
                Logger2.d("Data:", "onScreenChange: popup - $popupVal")

                store.popup = data["isPopup"]?.jsonPrimitive?.booleanOrNull ?: false
            }

            if(data.containsKey("soundStatus")) {
                val soundStatusVal = data["soundStatus"]?.jsonPrimitive?.booleanOrNull
                Logger2.d("Data:", "onScreenChange: soundStatus - $soundStatusVal")

                store.appSoundStatus = data["soundStatus"]?.jsonPrimitive?.booleanOrNull ?: false
            }

            // Passing puzzle details
            if(data.containsKey("puzzleNum")) {
                val puzzleNumVal = data["puzzleNum"]?.jsonPrimitive?.intOrNull
                Logger2.d("Data:", "onScreenChange: puzzleNum - $puzzleNumVal")

                store.puzzleDataField.puzzle = data["puzzleNum"]?.jsonPrimitive?.intOrNull ?: 0
                // Any message with puzzleNum restamps the open time, even when the number is the
                // same as before, just as setPuzzle does.
                store.puzzleDataField.puzzleOpenTime = AdUtils.currentTimestamp
            }

            if(data.containsKey("puzzleClearThresholdStatus")) {
                val puzzleClearThresholdStatusVal = data["puzzleClearThresholdStatus"]?.jsonPrimitive?.booleanOrNull
                Logger2.d("Data:", "onScreenChange: puzzleClearThresholdStatus - $puzzleClearThresholdStatusVal")

                store.puzzleDataField.puzzleClearThresholdStatus = data["puzzleClearThresholdStatus"]?.jsonPrimitive?.booleanOrNull ?: false
            }

            if(data.containsKey("puzzleLeftWords")) {
                // A missing or non-integer value is stored as -1. The write goes through the
                // applicationData held by AdmonMediation, which reaches this store only when that
                // object is this instance.
                val puzzleLeftWords = data["puzzleLeftWords"]?.jsonPrimitive?.intOrNull ?: -1

                AdmonMediation.instance.applicationData.setPuzzleLeftWords(puzzleLeftWords)
            }
        } catch(e: Exception) {
            Logger2.e("Data:", "ApplicationData: Could not parse data on screen change", e)
        }
    }

    /**
     * Handles only the threshold status and the remaining word count from onScreenChange's set of
     * keys. It does not call the feature controller and does not change screen or puzzle number.
     */
    fun onWordClear(data: JsonObject)
    {
        try {
            // Passing puzzle details
            if(data.containsKey("puzzleClearThresholdStatus")) {
                val puzzleClearThresholdStatusVal = data["puzzleClearThresholdStatus"]?.jsonPrimitive?.booleanOrNull
                Logger2.d("Data:", "onWordClear: puzzleClearThresholdStatus - $puzzleClearThresholdStatusVal")

                store.puzzleDataField.puzzleClearThresholdStatus = data["puzzleClearThresholdStatus"]?.jsonPrimitive?.booleanOrNull ?: false
            }

            if(data.containsKey("puzzleLeftWords")) {
                val puzzleLeftWordsVal = data["puzzleLeftWords"]?.jsonPrimitive?.intOrNull ?: -1
                Logger2.d("Data:", "onWordClear: puzzleLeftWords - $puzzleLeftWordsVal")

                // The value is read a second time with the same -1 fallback, so the logged and the
                // stored number always match.
                val puzzleLeftWords = data["puzzleLeftWords"]?.jsonPrimitive?.intOrNull ?: -1

                AdmonMediation.instance.applicationData.setPuzzleLeftWords(puzzleLeftWords)
            }
        } catch(e: Exception) {
            Logger2.e("Data:", "ApplicationData: Could not parse data on screen change", e)
        }
    }

    /**
     * Sets the pause flag together with a status text; unlike onAppPause it records no pause time
     * and does not save.
     */
    fun setAdAppPauseStatus(appPause: Boolean, adAppPauseStatus: String) {
        store.appPause = appPause
        store.adAppPauseStatus = adAppPauseStatus
    }

    fun setAppOpenView(appOpenView: Boolean) {
        store.adDataField.isAppOpenView = appOpenView
    }

    fun setBannerPositionTrackingFlag(bannerPositionTrackingFlag: Int) {
        store.bannerTrackingField.bannerPositionTrackingFlag = bannerPositionTrackingFlag
    }

    fun setBannerPositionTrackingFraction(bannerPositionTrackingFraction: Double) {
        store.bannerTrackingField.bannerPositionTrackingFraction = bannerPositionTrackingFraction
    }

    fun setBannerRequestTrackingFlag(bannerRequestTrackingFlag: Int) {
        store.bannerTrackingField.bannerRequestTrackingFlag = bannerRequestTrackingFlag
    }

    fun setBannerRequestTrackingFraction(bannerRequestTrackingFraction: Double) {
        store.bannerTrackingField.bannerRequestTrackingFraction = bannerRequestTrackingFraction
    }

    fun setBuildNumber(buildNumber: Int) {
        store.buildNumber = buildNumber
    }

    fun setClientId(clientId: Int) {
        store.clientId = clientId
    }

    fun setCurrentPhase(currentPhase: Int) {
        store.crashDataField.currentPhase = currentPhase
    }

    fun setInterstitialView(interstitialView: Boolean) {
        store.adDataField.isInterstitialView = interstitialView
    }

    fun setItViewCallFromMainPuzzle(itViewCallFromMainPuzzle: Boolean) {
        store.adDataField.itViewCallFromMainPuzzle = itViewCallFromMainPuzzle
    }

    fun setLastAdViewName(value: String) {
        store.adDataField.lastAdViewName = value
    }

    /**
     * This and the other parameterless set…Time methods stamp the current AdUtils timestamp
     * instead of taking a value.
     */
    fun setLastAdViewTime() {
        store.adDataField.lastAdViewTime = AdUtils.currentTimestamp
    }

    fun setLastAudioCloseTime() {
        store.adDataField.lastAudioCloseTime = AdUtils.currentTimestamp
    }

    /**
     * Takes the timestamp from the caller and keeps it separate from lastAudioCloseTime, which is
     * stamped with the current time.
     */
    fun setLastAudioCloseTimestamp(audioCloseTimestamp: Long) {
        store.adDataField.lastAudioCloseTimestamp = audioCloseTimestamp
    }

    fun setLastAudioViewTime() {
        store.adDataField.lastAudioViewTime = AdUtils.currentTimestamp
    }

    fun setLastInterstitialCloseTime() {
        store.adDataField.lastInterstitialCloseTime = AdUtils.currentTimestamp
    }

    fun setLastInterstitialShowTime() {
        store.adDataField.lastInterstitialShowTime = AdUtils.currentTimestamp
    }

    fun setLastRewardedVideoCloseTime() {
        store.adDataField.lastRewardedVideoCloseTime = AdUtils.currentTimestamp
    }

    fun setPhaseLogicToRun(phaseLogicToRun: Int) {
        store.crashDataField.phaseLogicToRun = phaseLogicToRun
    }

    fun setPreviousPhase(previousPhase: Int) {
        store.crashDataField.previousPhase = previousPhase
    }

    /**
     * Setting the puzzle also restarts its open time, so puzzleOpenTime always belongs to the
     * latest puzzle set.
     */
    fun setPuzzle(puzzle: Int) {
        store.puzzleDataField.puzzle = puzzle

        store.puzzleDataField.puzzleOpenTime = AdUtils.currentTimestamp
    }

    fun setPuzzleClearThresholdStatus(puzzleClearThresholdStatus: Boolean) {
        store.puzzleDataField.puzzleClearThresholdStatus = puzzleClearThresholdStatus
    }

    fun setPuzzleLeftWords(puzzleLeftWords: Int) {
        store.puzzleDataField.puzzleLeftWords = puzzleLeftWords
    }

    fun setRewardedVideoView(rewardedVideoView: Boolean) {
        store.adDataField.isRewardedVideoView = rewardedVideoView
    }

    /**
     * Only one previous screen is kept: from "home", override "a" then override "b" saves "a", so
     * clearScreenOverride goes back to "a", not "home".
     */
    fun setScreenOverride(screen: String) {
        store.oldScreenBeforeOverride = store.screen
        store.screen = screen
    }

    fun setTimeSinceLastAO(timeSinceLastAO: Long) {
        store.adDataField.timeSinceLastAO = timeSinceLastAO
    }

    fun setTimeSinceLastAudio(timeSinceLastAudio: Long) {
        store.adDataField.timeSinceLastAudio = timeSinceLastAudio
    }

    fun setTimeSinceLastIT(timeSinceLastIT: Long) {
        store.adDataField.timeSinceLastIT = timeSinceLastIT
    }

    fun setTimeSinceLastMP(timeSinceLastMP: Long) {
        store.adDataField.timeSinceLastMP = timeSinceLastMP
    }

    fun setTimeSinceLastRV(timeSinceLastRV: Long) {
        store.adDataField.timeSinceLastRV = timeSinceLastRV
    }

    fun setTimeSinceLastSTA(timeSinceLastSTA: Long) {
        store.adDataField.timeSinceLastSTA = timeSinceLastSTA
    }

    fun setTotalSoftLaunchInADay(totalSoftLaunchInADay: Int) {
        store.totalSoftLaunchInADay = totalSoftLaunchInADay
    }

    /**
     * The payer flag is only ever set to true here. When the chosen midnight timestamp is not
     * positive, nothing changes and the feature controller is not told.
     */
    fun updatePayerStatus(isPurchaseInProgress: Boolean = false) {

        // While a purchase is in progress, count from today's midnight instead of the stored purchase timestamp
        val purchaseTimestamp =
            if(isPurchaseInProgress) {
                AdUtils.getLocalMidnightTimestampUsingUtc(AdUtils.currentTimestamp)
            } else {
                AdUtils.getLocalMidnightTimestampUsingUtc(AdmonMediation.instance.admonConfig.purchaseTimestamp())
            }

        val currentDaySinceEpoch =
            AdUtils.getLocalMidnightTimestampUsingUtc(AdUtils.currentTimestamp)
        if (purchaseTimestamp > 0) {
            store.payerStatus = true
            // Whole days from the purchase midnight to today's midnight. A purchase three
            // midnights ago gives 259200 / 86400 = 3, and a purchase in progress gives 0 because
            // both midnights match.
            store.lastPurchaseDay = ((currentDaySinceEpoch - purchaseTimestamp) / 86400).toInt()

            // Called only after payerStatus and lastPurchaseDay are updated, so the controller
            // reads the new values.
            AdmonMediation.instance.featureController.onPayerStatusUpdate()
        }

        Logger2.d("Data:", "updatePayerStatus: payerStatus - ${store.payerStatus} days since last purchase: ${store.lastPurchaseDay}")
    }
}
