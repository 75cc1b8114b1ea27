package app.data

/**
 * The session's ad state: view flags, counters and the times of the last views and closes
 * (seconds), and the elapsed times since the last close of each ad slot.
 */
class AdData {
    var isAppOpenView: Boolean = false
    var isInterstitialView: Boolean = false
    var isRewardedVideoView: Boolean = false
    var itViewCallFromMainPuzzle: Boolean = false

    var interstitialGameViewRequestCount: Int = 0
    var rewardedVideoGameViewRequestCount: Int = 0
    var capRVCount: Int = 0
    var sessionRVWatched: Int = 0
    var sessionRVCapHit: Int = 0
    var sessionCoinGranted: Int = 0
    var prevSessionRVWatched: Int = 0
    var prevSessionRVCapHit: Int = 0
    var prevSessionCoinGranted: Int = 0

    var lastAdViewName: String = ""
    var lastAdViewTime: Long = 0L
    var lastInterstitialShowTime: Long = 0L
    var lastInterstitialCloseTime: Long = 0L
    var lastRewardedVideoCloseTime: Long = 0L
    var lastAudioViewTime: Long = 0L
    var lastAudioCloseTime: Long = 0L
    var lastAudioCloseTimestamp: Long = 0L

    var timeSinceLastIT: Long = 0L
    var timeSinceLastRV: Long = 0L
    var timeSinceLastAO: Long = 0L
    var timeSinceLastMP: Long = 0L
    var timeSinceLastSTA: Long = 0L
    var timeSinceLastAudio: Long = 0L
}
