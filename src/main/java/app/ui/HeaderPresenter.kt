package app.ui

/**
 * The web-traffic screen as its view model and its header drive it: the countdown, the pages and
 * what is shown, and the header's taps.
 */
interface HeaderPresenter {
    suspend fun sendScript(script: String)

    suspend fun pauseCountdown()

    suspend fun refreshHeader()

    suspend fun resumeCountdown()

    suspend fun setCountdown(count: Int)

    suspend fun startCountdown()

    suspend fun setCountdownSeconds(number: Int)

    suspend fun setActive(active: Boolean)

    suspend fun setOfferVisible(show: Boolean)

    suspend fun trackWebTrafficEvent(eventName: String, pageNumber: Int, clickUrl: String)

    suspend fun setFooterVisible(show: Boolean)

    fun onNextClicked()

    fun onFinishClicked()

    fun onCloseClicked()
}
