package tech.jalvalor.cracklertbsdk.vast

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import app.tracking.events.AdTrackingCallback
import app.tracking.events.InterstitialCompleteEmitter
import app.tracking.events.InterstitialFirstQuartileEmitter
import app.tracking.events.InterstitialFullVolumeEmitter
import app.tracking.events.InterstitialImpressionEmitter
import app.tracking.events.InterstitialMidpointEmitter
import app.tracking.events.InterstitialMuteEmitter
import app.tracking.events.InterstitialPauseEmitter
import app.tracking.events.InterstitialSessionFinisher
import app.tracking.events.InterstitialStartEmitter
import app.tracking.events.InterstitialThirdQuartileEmitter
import app.tracking.events.InterstitialWebClient
import app.tracking.events.TrackingUrlSender
import app.tracking.events.setUpOmidSession
import com.iab.omid.library.crackletech.ScriptInjector
import com.iab.omid.library.crackletech.adsession.AdEvents
import com.iab.omid.library.crackletech.adsession.AdSession
import com.iab.omid.library.crackletech.adsession.AdSessionConfiguration
import com.iab.omid.library.crackletech.adsession.AdSessionContext
import com.iab.omid.library.crackletech.adsession.Partner
import com.iab.omid.library.crackletech.adsession.media.InteractionType
import com.iab.omid.library.crackletech.adsession.media.MediaEvents
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import player.RewardedWebChromeClient
import tech.jalvalor.cracklertbsdk.R

/**
 * The interstitial video screen, twin of ShowRewarded: started with the extras "vast_data" (the
 * VastAd) and "ORIENTATION", it plays the best media file in the video page and reports to
 * activeAd. OM events go through the Interstitial*Emitter coroutines.
 */
class ShowInterstitial : AppCompatActivity() {

    companion object {
        var activeAd: AdTrackingCallback? = null
    }

    var webView: WebView? = null
    var vastAd: VastAd? = null
    var leaving = false
    var adStarted = false
    var videoCompleted = false

    var privacyIcons: MutableList<Icon>? = null
    var endCards: MutableList<CompanionAd>? = null
    var partner: Partner? = null
    var adSessionConfiguration: AdSessionConfiguration? = null
    var adSessionContext: AdSessionContext? = null
    @JvmField
    var adSession: AdSession? = null
    @JvmField
    var adEvents: AdEvents? = null
    @JvmField
    var mediaEvents: MediaEvents? = null

    @Suppress("UNCHECKED_CAST")
    private fun emit(coroutine: Any) {
        CoroutineScope(Dispatchers.Main).launch(block = coroutine as suspend CoroutineScope.() -> Unit)
    }

    fun loadAdPage(adUrl: String, type: String) {
        webView?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        webView?.addJavascriptInterface(this, "android")
        webView?.settings?.apply {
            cacheMode = WebSettings.LOAD_DEFAULT
            javaScriptEnabled = true
            mediaPlaybackRequiresUserGesture = false
            setSupportZoom(false)
            builtInZoomControls = false
            displayZoomControls = false
            domStorageEnabled = true
            loadsImagesAutomatically = true
            setSupportMultipleWindows(false)
            loadWithOverviewMode = true
            useWideViewPort = true
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            allowFileAccess = true
        }
        webView?.webChromeClient = RewardedWebChromeClient()
        webView?.webViewClient = InterstitialWebClient(this, adUrl)

        val fileName = when (type) {
            "video/webm", "video/mp4", "video/3gpp", "video/x-quicktime" -> "video_ad.html"
            "application/x-mpegurl" -> "video_ad_hls.html"
            "application/dash+xml" -> "video_ad_dash.html"
            else -> {
                activeAd?.onVastError(200)
                finish()
                return
            }
        }

        try {
            val mimePreferenceMap = listOf("image/png", "image/jpeg", "image/webp")
                .withIndex().associate { (index, value) -> value to index }
            endCards = vastAd?.companionAds
                ?.sortedBy { mimePreferenceMap[it.mimeType] ?: Int.MAX_VALUE }?.toMutableList()
            privacyIcons = vastAd?.icons
                ?.sortedBy { mimePreferenceMap[it.mimeType] ?: Int.MAX_VALUE }?.toMutableList()

            // The ad's own values go into the page's attributes, so they are HTML-escaped.
            val html = assets.open(fileName).bufferedReader().use { it.readText() }
                .replace("URL_PLACEHOLDER", TextUtils.htmlEncode(adUrl))
                .replace("VIDEO_TYPE", type)
                .replace("CSS_FILE", "style.css")
                .replace("PRIVACY_IMG", TextUtils.htmlEncode(privacyIcons?.getOrNull(0)?.staticResourceUrl?.trim() ?: ""))
                .replace("POS_Y", TextUtils.htmlEncode(privacyIcons?.getOrNull(0)?.yPosition ?: "bottom"))
                .replace("POS_X", TextUtils.htmlEncode(privacyIcons?.getOrNull(0)?.xPosition ?: "left"))
                .replace("ICON_HEIGHT", TextUtils.htmlEncode(privacyIcons?.getOrNull(0)?.height?.let { "${it}px" } ?: ""))
                .replace("ICON_WIDTH", TextUtils.htmlEncode(privacyIcons?.getOrNull(0)?.width?.let { "${it}px" } ?: ""))
                .replace("END_CARD_IMG", TextUtils.htmlEncode(endCards?.getOrNull(0)?.staticResourceUrl?.trim() ?: ""))
            val omsdk = assets.open("omid/Service/omsdk-v1.js").bufferedReader().use { it.readText() }
            val adHtml = ScriptInjector.injectScriptContentIntoHtml(omsdk, html)

            val active = runCatching {
                if (checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
                    == PackageManager.PERMISSION_GRANTED
                ) {
                    (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetwork != null
                } else false
            }.getOrDefault(false)

            if (active) {
                webView?.loadDataWithBaseURL("file:///android_asset/", adHtml, "text/html", "UTF-8", null)
            } else {
                activeAd?.onVastError(1)
                finish()
            }
        } catch (e: Throwable) {
            activeAd?.onVastError(900)
            finish()
        }
    }

    fun openExternalUrl(link: String) {
        leaving = true
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        } catch (ignored: Throwable) {
        }
    }

    fun hideSystemUi() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.setDecorFitsSystemWindows(false)
                window.insetsController?.let { controller ->
                    controller.hide(WindowInsets.Type.systemBars())
                    controller.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                }
            } else {
                @Suppress("DEPRECATION")
                window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
            }
        } catch (ignored: Throwable) {
        }
    }

    @JavascriptInterface
    fun muteAudio() {
        if (!videoCompleted) {
            activeAd?.fireMuteTrackers()
            emit(InterstitialMuteEmitter(this, null))
        }
    }

    @JavascriptInterface
    fun unMuteAudio() {
        if (!videoCompleted) {
            activeAd?.fireUnMuteTrackers()
            emit(InterstitialFullVolumeEmitter(this, null))
        }
    }

    @JavascriptInterface
    fun handleClickSkip() {
        if (!videoCompleted) {
            activeAd?.fireSkipTrackers()
            CoroutineScope(Dispatchers.Main).launch { runCatching { mediaEvents?.skipped() } }
        }
    }

    @JavascriptInterface
    fun trackStart(dur: Double) {
        activeAd?.onAdDisplayed()
        adStarted = true
        emit(InterstitialStartEmitter(this, dur, null))
    }

    @JavascriptInterface
    fun trackFirstQuartile() {
        activeAd?.fireFirstQuartileTrackers()
        emit(InterstitialFirstQuartileEmitter(this, null))
    }

    @JavascriptInterface
    fun trackMidPoint() {
        activeAd?.fireMidpointTrackers()
        emit(InterstitialMidpointEmitter(this, null))
    }

    @JavascriptInterface
    fun trackThirdQuartile() {
        activeAd?.fireThirdQuartileTrackers()
        emit(InterstitialThirdQuartileEmitter(this, null))
    }

    @JavascriptInterface
    fun trackCompleteVideo() {
        activeAd?.fireCompleteTrackers()
        emit(InterstitialCompleteEmitter(this, null))
        videoCompleted = true
    }

    @JavascriptInterface
    fun trackImpression() {
        activeAd?.onAdImpression()
        emit(InterstitialImpressionEmitter(this, null))
    }

    @JavascriptInterface
    fun handleClickVideo() {
        runCatching {
            val link: String? = vastAd?.clickThroughUrl
            if (adStarted && !link.isNullOrEmpty()) {
                activeAd?.onAdClicked()
                openExternalUrl(link)
                CoroutineScope(Dispatchers.Main).launch {
                    runCatching { mediaEvents?.adUserInteraction(InteractionType.CLICK) }
                }
            }
        }
    }

    @JavascriptInterface
    fun handleClickPrivacyIcon() {
        runCatching {
            val iconClickUrl = privacyIcons?.getOrNull(0)?.clickThroughUrl ?: ""
            if (adStarted && iconClickUrl != "") {
                privacyIcons?.getOrNull(0)?.let { TrackingUrlSender.fireUrls(it.clickTrackingUrls) }
                openExternalUrl(iconClickUrl)
            }
        }
    }

    @JavascriptInterface
    fun handleClickEndCard() {
        runCatching {
            val endCardClickUrl = endCards?.getOrNull(0)?.clickThroughUrl ?: ""
            if (endCardClickUrl != "") {
                endCards?.getOrNull(0)?.let { TrackingUrlSender.fireUrls(it.clickTrackingUrls) }
                openExternalUrl(endCardClickUrl)
                CoroutineScope(Dispatchers.Main).launch {
                    runCatching { mediaEvents?.adUserInteraction(InteractionType.CLICK) }
                }
            }
        }
    }

    @JavascriptInterface
    fun handleCustomClose() {
        activeAd?.onAdClosed()
        finish()
    }

    @Deprecated("The ad closes only through its own close button.")
    override fun onBackPressed() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            vastAd = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra("vast_data", VastAd::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getParcelableExtra("vast_data")
            }
            requestedOrientation = when (intent.getIntExtra("ORIENTATION", 0)) {
                Configuration.ORIENTATION_LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                else -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
            setContentView(R.layout.rewarded_ad)
            hideSystemUi()
            webView = findViewById(R.id.rewarded_web)

            val mimePreferenceMap: Map<String, Int> = listOf(
                "video/webm", "video/mp4", "video/3gpp", "application/dash+xml", "application/x-mpegurl"
            ).withIndex().associate { (index, value) -> value to index }
            val adVideoFile: MediaFile? = vastAd?.linear?.mediaFiles?.sortedWith(
                compareBy<MediaFile>({ mimePreferenceMap[it.type] ?: Int.MAX_VALUE }, { -it.bitrate })
            )?.firstOrNull()
            val adUrl = adVideoFile?.url.toString()
            val type = adVideoFile?.type ?: ""

            // Sets up the OMID session for the ad page
            CoroutineScope(Dispatchers.Main).launch {
                runCatching {
                    setUpOmidSession(this@ShowInterstitial, adUrl)
                    val view = webView ?: return@launch
                    val session = AdSession.createAdSession(adSessionConfiguration, adSessionContext)
                    session.registerAdView(view)
                    adEvents = AdEvents.createAdEvents(session)
                    mediaEvents = MediaEvents.createMediaEvents(session)
                    session.start()
                    adSession = session
                }
            }

            runCatching { loadAdPage(adUrl, type) }.onFailure {
                activeAd?.onVastError(400)
                finish()
            }
        } catch (e: Throwable) {
            activeAd?.onVastError(900)
            finish()
        }
    }

    override fun onDestroy() {
        emit(InterstitialSessionFinisher(this, null))
        (webView?.parent as? ViewGroup)?.removeView(webView)
        webView?.stopLoading()
        webView?.destroy()
        super.onDestroy()
    }

    override fun onPause() {
        runCatching {
            leaving = true
            if (!videoCompleted) {
                activeAd?.firePauseTrackers()
                emit(InterstitialPauseEmitter(this, null))
                webView?.evaluateJavascript("countdownPaused = true;", null)
            }
            webView?.onPause()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        runCatching {
            val wasPaused = leaving
            leaving = false
            if (!videoCompleted && wasPaused) {
                activeAd?.fireResumeTrackers()
                CoroutineScope(Dispatchers.Main).launch { runCatching { mediaEvents?.resume() } }
                webView?.evaluateJavascript("countdownPaused = false;", null)
            }
            webView?.onResume()
        }
    }
}
