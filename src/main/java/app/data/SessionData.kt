/*
 * Keeps per-session state for the app and converts part of it to and from a flat JSON object.
 * parseJson copies recognised keys into its own counters and into the nested ad, banner-tracking
 * and crash objects, and toJson writes the same keys back, so a saved object can be reloaded on
 * the next launch. Session counters saved by toJson come back through parseJson in the
 * "prevSession" fields, one session later. The screen, pause and other in-memory values are left
 * out of both conversions.
 */
package app.data

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put

class SessionData {
    /**
     * The JSON methods never read or write this field or the screen, pause, purchase, payer,
     * build, sound, popup and override fields, so parseJson leaves their current values in place.
     */
    var clientId: Int = 0
    var calendarDay: Int = 0
    var sessionNumOfTheDay: Int = 0
    var totalSoftLaunchInADay: Int = 0
    var screen: String = ""
    var lastScreen: String = ""
    var appPause: Boolean = false
    var appPauseTime: Long = 0L
    var adAppPauseStatus: String = ""
    var lastPurchaseDay: Int = 0
    var payerStatus: Boolean = false
    var buildNumber: Int = 0
    var firstSessionOfDay: Boolean = false
    var appSoundStatus: Boolean = false
    var popup: Boolean = false
    /**
     * parseJson fills the four nested objects in place and toJson reads them, so assigning a new
     * object drops any values loaded into the old one.
     */
    var adDataField: AdData = AdData()
    var bannerTrackingField: BannerTracking = BannerTracking()
    var crashDataField: CrashData = CrashData()
    var puzzleDataField: PuzzleData = PuzzleData()
    var oldScreenBeforeOverride: String = ""

    /**
     * Each key is handled on its own. An absent key leaves its field untouched. A present key
     * whose value is JSON null or cannot be read as the needed type gets the default after the
     * elvis operator. For example, {"calendarDay": "x"} sets calendarDay to 0, while {} keeps its
     * current value. An object or array value makes jsonPrimitive throw IllegalArgumentException,
     * and any keys handled before it stay applied.
     */
    fun parseJson(data: JsonObject) {
        if (data.containsKey("calendarDay")) calendarDay = data["calendarDay"]?.jsonPrimitive?.intOrNull ?: 0
        if (data.containsKey("sessionNumOfTheDay")) sessionNumOfTheDay = data["sessionNumOfTheDay"]?.jsonPrimitive?.intOrNull ?: 0
        if (data.containsKey("totalSoftLaunchInADay")) totalSoftLaunchInADay = data["totalSoftLaunchInADay"]?.jsonPrimitive?.intOrNull ?: 0
        if (data.containsKey("lastRVCloseTime")) adDataField.lastRewardedVideoCloseTime = data["lastRVCloseTime"]?.jsonPrimitive?.longOrNull ?: 0L
        if (data.containsKey("lastITCloseTime")) adDataField.lastInterstitialCloseTime = data["lastITCloseTime"]?.jsonPrimitive?.longOrNull ?: 0L
        if (data.containsKey("lastAudioViewTime")) adDataField.lastAudioViewTime = data["lastAudioViewTime"]?.jsonPrimitive?.longOrNull ?: 0L
        if (data.containsKey("lastAudioCloseTime")) adDataField.lastAudioCloseTime = data["lastAudioCloseTime"]?.jsonPrimitive?.longOrNull ?: 0L
        // intOrNull yields null for a fractional value such as 3.5, which stores 0.
        if (data.containsKey("capRVCount")) adDataField.capRVCount = data["capRVCount"]?.jsonPrimitive?.intOrNull ?: 0
        // These load the counters that toJson saved from the last session. They are separate from
        // the current-session counters that toJson writes.
        if (data.containsKey("prevSessionCoinGranted")) adDataField.prevSessionCoinGranted = data["prevSessionCoinGranted"]?.jsonPrimitive?.intOrNull ?: 0
        if (data.containsKey("prevSessionRVCapHit")) adDataField.prevSessionRVCapHit = data["prevSessionRVCapHit"]?.jsonPrimitive?.intOrNull ?: 0
        if (data.containsKey("prevSessionRVWatched")) adDataField.prevSessionRVWatched = data["prevSessionRVWatched"]?.jsonPrimitive?.intOrNull ?: 0
        if (data.containsKey("lastAdViewName")) adDataField.lastAdViewName = data["lastAdViewName"]?.jsonPrimitive?.contentOrNull ?: ""
        if (data.containsKey("lastAdViewTime")) adDataField.lastAdViewTime = data["lastAdViewTime"]?.jsonPrimitive?.longOrNull ?: 0L
        if (data.containsKey("timeSinceLastIT")) adDataField.timeSinceLastIT = data["timeSinceLastIT"]?.jsonPrimitive?.longOrNull ?: 0L
        if (data.containsKey("timeSinceLastRV")) adDataField.timeSinceLastRV = data["timeSinceLastRV"]?.jsonPrimitive?.longOrNull ?: 0L
        if (data.containsKey("timeSinceLastAO")) adDataField.timeSinceLastAO = data["timeSinceLastAO"]?.jsonPrimitive?.longOrNull ?: 0L
        if (data.containsKey("timeSinceLastMP")) adDataField.timeSinceLastMP = data["timeSinceLastMP"]?.jsonPrimitive?.longOrNull ?: 0L
        if (data.containsKey("timeSinceLastSTA")) adDataField.timeSinceLastSTA = data["timeSinceLastSTA"]?.jsonPrimitive?.longOrNull ?: 0L
        if (data.containsKey("timeSinceLastAudio")) adDataField.timeSinceLastAudio = data["timeSinceLastAudio"]?.jsonPrimitive?.longOrNull ?: 0L
        if (data.containsKey("lastAudioCloseTimestamp")) adDataField.lastAudioCloseTimestamp = data["lastAudioCloseTimestamp"]?.jsonPrimitive?.longOrNull ?: 0L
        // An unreadable flag falls back to -1, not 0, as do bannerPositionTrackingFlag and
        // phaseLogicToRun.
        if (data.containsKey("bannerRequestTrackingFlag")) bannerTrackingField.bannerRequestTrackingFlag = data["bannerRequestTrackingFlag"]?.jsonPrimitive?.intOrNull ?: -1
        // doubleOrNull also accepts integral text, so 1 loads as 1.0.
        if (data.containsKey("bannerRequestTrackingFraction")) bannerTrackingField.bannerRequestTrackingFraction = data["bannerRequestTrackingFraction"]?.jsonPrimitive?.doubleOrNull ?: 0.0
        if (data.containsKey("bannerPositionTrackingFlag")) bannerTrackingField.bannerPositionTrackingFlag = data["bannerPositionTrackingFlag"]?.jsonPrimitive?.intOrNull ?: -1
        if (data.containsKey("bannerPositionTrackingFraction")) bannerTrackingField.bannerPositionTrackingFraction = data["bannerPositionTrackingFraction"]?.jsonPrimitive?.doubleOrNull ?: 0.0
        if (data.containsKey("currentPhase")) crashDataField.currentPhase = data["currentPhase"]?.jsonPrimitive?.intOrNull ?: 0
        if (data.containsKey("previousPhase")) crashDataField.previousPhase = data["previousPhase"]?.jsonPrimitive?.intOrNull ?: 0
        if (data.containsKey("phaseLogicToRun")) crashDataField.phaseLogicToRun = data["phaseLogicToRun"]?.jsonPrimitive?.intOrNull ?: -1
    }

    /**
     * Writes every key that parseJson reads, taking each value from the live fields at call time.
     * toJson followed by parseJson on another instance therefore restores all of them except the
     * three "prevSession" counters, which take the current session's values. Key order differs
     * from parseJson, which looks keys up by name.
     */
    fun toJson(): JsonObject = buildJsonObject {
        put("calendarDay", calendarDay)
        put("sessionNumOfTheDay", sessionNumOfTheDay)
        put("totalSoftLaunchInADay", totalSoftLaunchInADay)
        put("lastITCloseTime", adDataField.lastInterstitialCloseTime)
        put("lastRVCloseTime", adDataField.lastRewardedVideoCloseTime)
        put("lastAudioViewTime", adDataField.lastAudioViewTime)
        put("lastAudioCloseTime", adDataField.lastAudioCloseTime)
        put("capRVCount", adDataField.capRVCount)
        // The current session's counters are stored as the "prevSession" values for the next launch
        put("prevSessionCoinGranted", adDataField.sessionCoinGranted)
        put("prevSessionRVCapHit", adDataField.sessionRVCapHit)
        put("prevSessionRVWatched", adDataField.sessionRVWatched)
        put("lastAdViewName", adDataField.lastAdViewName)
        put("lastAdViewTime", adDataField.lastAdViewTime)
        put("timeSinceLastIT", adDataField.timeSinceLastIT)
        put("timeSinceLastRV", adDataField.timeSinceLastRV)
        put("timeSinceLastAO", adDataField.timeSinceLastAO)
        put("timeSinceLastMP", adDataField.timeSinceLastMP)
        put("timeSinceLastSTA", adDataField.timeSinceLastSTA)
        put("timeSinceLastAudio", adDataField.timeSinceLastAudio)
        put("lastAudioCloseTimestamp", adDataField.lastAudioCloseTimestamp)
        // A -1 loaded for an unreadable flag is written back as -1, so it persists across repeated
        // save and load.
        put("bannerRequestTrackingFlag", bannerTrackingField.bannerRequestTrackingFlag)
        put("bannerRequestTrackingFraction", bannerTrackingField.bannerRequestTrackingFraction)
        put("bannerPositionTrackingFlag", bannerTrackingField.bannerPositionTrackingFlag)
        put("bannerPositionTrackingFraction", bannerTrackingField.bannerPositionTrackingFraction)
        put("currentPhase", crashDataField.currentPhase)
        put("previousPhase", crashDataField.previousPhase)
        put("phaseLogicToRun", crashDataField.phaseLogicToRun)
    }
}
