package listeners

/**
 * What the audio ads report to the game, and the game-side check they ask before they play.
 */
interface AudioMediationListener {
    fun onAudioAdLoaded()
    fun onAudioAdDisplayed()
    fun onAudioAdClosed()
    fun isGameSpecificAudioTriggerFail(): Boolean
    fun showAudioAdToasterOnStart(timeLeft: Int, categoryIndex: Int)
    fun showAudioAdToasterOnEnd(categoryIndex: Int)
    fun updateAudioAdsGameSideRuntime(runtime: String)
}
