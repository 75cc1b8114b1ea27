package com.evtavio.sdk.managers

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.evtavio.sdk.data.models.AdConfiguration
import com.evtavio.sdk.data.models.SkippableBannerAdConfiguration
import com.evtavio.sdk.interfaces.managers.IUiManager
import com.evtavio.sdk.services.BannerLoadResult

/**
 * The views of the playing ad: the banner container, the countdown and the skip button (shown
 * once a skippable ad is ready). Taps on the skip button go to onSkipClicked.
 */
internal class UiManager : IUiManager {
    override var onBannerDisplayed: MutableList<(BannerLoadResult) -> Unit> = mutableListOf()
    var onSkipClicked: MutableList<() -> Unit> = mutableListOf()

    private val handler = Handler(Looper.getMainLooper())
    private var configuration: SkippableBannerAdConfiguration? = null
    private var remainingSeconds = 0
    private val tick = object : Runnable {
        override fun run() {
            val countdown = configuration?.countdownConfiguration ?: return
            countdown.adTimerContainer.text = remainingSeconds.toString()
            countdown.circularProgressBar.progress = remainingSeconds
            if (remainingSeconds > 0) {
                remainingSeconds--
                handler.postDelayed(this, 1000L)
            }
        }
    }

    override fun initializeUiElements(context: Context, configuration: AdConfiguration?) {
        clear()
        val skippable = configuration as? SkippableBannerAdConfiguration ?: return
        this.configuration = skippable
        skippable.bannerConfiguration.adContainer.visibility = View.VISIBLE
        skippable.skipAdButton.visibility = View.GONE
        skippable.skipAdButton.setOnClickListener { onSkipClicked.toList().forEach { it() } }
    }

    fun showSkipButton(show: Boolean) {
        configuration?.skipAdButton?.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun startCountdown(durationMillis: Long) {
        val countdown = configuration?.countdownConfiguration ?: return
        handler.removeCallbacks(tick)
        remainingSeconds = (durationMillis / 1000).toInt()
        countdown.circularProgressBar.max = remainingSeconds
        tick.run()
    }

    fun pauseCountdown() = handler.removeCallbacks(tick)

    fun resumeCountdown() {
        handler.removeCallbacks(tick)
        if (configuration != null && remainingSeconds > 0) handler.postDelayed(tick, 1000L)
    }

    fun clear() {
        handler.removeCallbacks(tick)
        configuration?.let {
            it.skipAdButton.setOnClickListener(null)
            it.skipAdButton.visibility = View.GONE
            it.bannerConfiguration.adContainer.removeAllViews()
            it.bannerConfiguration.adContainer.visibility = View.GONE
        }
        configuration = null
    }

    /**
     * Sends links the banner's markup opens to the browser, through the clickthrough manager.
     */
    class CustomWebViewClient(
        private val clickthroughManager: ClickthroughManager,
        private val context: Context,
        private val adUnitId: String
    ) : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            val url = request?.url?.toString() ?: return false
            clickthroughManager.performClickthrough(context, url, adUnitId)
            return true
        }
    }
}
