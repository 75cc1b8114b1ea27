/*
 * Shows a VAST rewarded video ad full screen in a WebView. onCreate reads the parcelled ad and the
 * orientation from the intent, picks one media file, posts the Open Measurement session setup and
 * calls loadAdPage, which fills an HTML template from assets and loads it. The page's script calls
 * back through the JavaScript interface named android, and each callback forwards to the static
 * listener and posts the matching measurement event to the main thread. The flags adStarted,
 * videoCompleted and leaving are shared by those callbacks and the lifecycle overrides to gate
 * clicks, mute and skip reports, and pause and resume reports.
 */
package tech.jalvalor.cracklertbsdk.vast

import player.RewardedWebChromeClient
import app.tracking.events.RewardedWebViewClient
import app.tracking.events.TrackingUrlSender
import app.tracking.events.VastEventCallback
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
import com.iab.omid.library.crackletech.ScriptInjector
import com.iab.omid.library.crackletech.adsession.AdEvents
import com.iab.omid.library.crackletech.adsession.AdSession
import com.iab.omid.library.crackletech.adsession.AdSessionConfiguration
import com.iab.omid.library.crackletech.adsession.AdSessionContext
import com.iab.omid.library.crackletech.adsession.CreativeType
import com.iab.omid.library.crackletech.adsession.ImpressionType
import com.iab.omid.library.crackletech.adsession.Owner
import com.iab.omid.library.crackletech.adsession.Partner
import com.iab.omid.library.crackletech.adsession.media.InteractionType
import com.iab.omid.library.crackletech.adsession.media.MediaEvents
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.cracklertbsdk.R

class ShowRewarded : AppCompatActivity() {

    companion object {
        /**
         * Shared by every instance; events reach the caller only while this is assigned, and with
         * null they are dropped.
         */
        var listener: VastEventCallback? = null
    }

    var webView: WebView? = null
    var vastData: VastAd? = null
    /**
     * True once the user has left the ad through an external link, a pause or lost focus; onResume
     * clears it and reports a resume only when it was set.
     */
    var leaving = false
    /**
     * Set by trackStart; until then taps on the video and the privacy icon are ignored.
     */
    var adStarted = false
    /**
     * Set by trackCompleteVideo; after that mute, unmute, skip, pause and resume are no longer
     * reported.
     */
    var videoCompleted = false

    /**
     * Filled and sorted by image type in loadAdPage; only the first icon and the first end card
     * are ever used.
     */
    var privacyIcons: MutableList<Icon>? = null
    var endCards: MutableList<CompanionAd>? = null
    lateinit var adSessionConfiguration: AdSessionConfiguration
    lateinit var adSessionContext: AdSessionContext
    lateinit var partner: Partner
    /**
     * These stay null until the setup coroutine from onCreate has run; every use goes through ?.,
     * so events that arrive earlier are not measured.
     */
    var adSession: AdSession? = null
    var adEvents: AdEvents? = null
    var mediaEvents: MediaEvents? = null

    fun loadAdPage(adUrl: String, type: String) {
        val webSettings: WebSettings? = webView?.settings
        webView?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // Exposes this activity's @JavascriptInterface methods to the page as window.android.
        webView?.addJavascriptInterface(this, "android")

        with(webSettings) {
            this?.cacheMode = WebSettings.LOAD_DEFAULT
            this?.javaScriptEnabled = true
            this?.mediaPlaybackRequiresUserGesture = false
            this?.setSupportZoom(false)
            this?.builtInZoomControls = false
            this?.displayZoomControls = false
            this?.domStorageEnabled = true
            this?.loadsImagesAutomatically = true
            this?.setSupportMultipleWindows(false)
            this?.loadWithOverviewMode = true
            this?.useWideViewPort = true
            this?.javaScriptCanOpenWindowsAutomatically = true
            this?.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            this?.allowFileAccess = true
            this?.allowContentAccess = true
        }

        webView?.webChromeClient = RewardedWebChromeClient()
        webView?.webViewClient = RewardedWebViewClient(this, adUrl)

        // Chooses the template by MIME type; any other type, including the empty type used when no
        // media file exists, reports 200 and finishes before anything loads.
        val fileName = when (type) {
            "video/webm", "video/mp4", "video/3gpp", "video/x-quicktime" -> "video_ad.html"
            "application/x-mpegurl" -> "video_ad_hls.html"
            "application/dash+xml" -> "video_ad_dash.html"
            else -> {
                listener?.onError(200)
                finish()
                return
            }
        }

        try {
            val pageStream = assets.open(fileName)

            // Sort endCards by MIME preference, Compare by the position of their mimeType in the preference list
            val mimePreferenceMap = listOf(
                "image/png", "image/jpeg", "image/webp"
            ).withIndex().associate { (index, value) -> value to index }
            // Example: ads typed webp, png and gif get keys 2, 0 and MAX_VALUE, so they sort as
            // png, webp, gif; sortedBy is stable, so ads of the same type keep their VAST order.
            endCards = vastData?.companionAds?.sortedBy { companionAd: CompanionAd ->
                mimePreferenceMap[companionAd.mimeType] ?: Int.MAX_VALUE
            }?.toMutableList()

            privacyIcons = vastData?.icons?.sortedBy { icon: Icon ->
                mimePreferenceMap[icon.mimeType] ?: Int.MAX_VALUE
            }?.toMutableList()

            // The ad's own values go into the page's attributes, so they are HTML-escaped.
            val html = pageStream.bufferedReader()
                .use { it.readText() }
                .replace("URL_PLACEHOLDER", TextUtils.htmlEncode(adUrl))
                .replace("VIDEO_TYPE", type)
                .replace(
                    "CSS_FILE", when (this.requestedOrientation) {
                        // requestedOrientation holds the ActivityInfo value set in onCreate;
                        // SCREEN_ORIENTATION_PORTRAIT and ORIENTATION_PORTRAIT are both 1, so
                        // portrait gets style.css, while sensor landscape (6) gets style_rewd.css.
                        Configuration.ORIENTATION_PORTRAIT -> "style.css"
                        else -> "style_rewd.css"
                    }
                )
                .replace("PRIVACY_IMG", TextUtils.htmlEncode(privacyIcons?.getOrNull(0)?.staticResourceUrl?.trim() ?: ""))
                .replace("POS_Y", TextUtils.htmlEncode(privacyIcons?.getOrNull(0)?.yPosition ?: "bottom"))
                .replace("POS_X", TextUtils.htmlEncode(privacyIcons?.getOrNull(0)?.xPosition ?: "left"))
                .replace("ICON_HEIGHT", TextUtils.htmlEncode(privacyIcons?.getOrNull(0)?.height?.let { "${it}px" } ?: ""))
                .replace("ICON_WIDTH", TextUtils.htmlEncode(privacyIcons?.getOrNull(0)?.width?.let { "${it}px" } ?: ""))
                .replace("END_CARD_IMG", TextUtils.htmlEncode(endCards?.getOrNull(0)?.staticResourceUrl?.trim() ?: ""))

            // The measurement service script is read from assets and injected into the page, so
            // the session created in onCreate has a script to talk to inside the WebView.
            val omsdk = this.assets.open("omid/Service/omsdk-v1.js")
                .bufferedReader().use { it.readText() }

            val adHtml = ScriptInjector.injectScriptContentIntoHtml(omsdk, html)

            // Counts as online only if the permission is granted and there is an active network; a
            // missing permission or any exception gives false, which reports 1 and finishes.
            val active = runCatching {
                if (this.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
                    == PackageManager.PERMISSION_GRANTED
                ) {
                    val cm =
                        this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    cm.activeNetwork != null
                } else false
            }.getOrDefault(false)

            if (active) {
                // With the asset folder as base URL, relative references in the template, such as
                // the chosen stylesheet, resolve against the app's assets.
                webView?.loadDataWithBaseURL(
                    "file:///android_asset/",
                    adHtml,
                    "text/html",
                    "UTF-8",
                    null
                )
            } else {
                listener?.onError(1)
                finish()
            }
        } catch (e: Throwable) {
            // Any failure while opening or reading assets or building the page reports 900 and
            // finishes.
            listener?.onError(900)
            finish()
        }
    }

    fun openExternalUrl(link: String) {
        // Set before the browser starts, so the pause that follows counts as leaving and the
        // return runs onResume's resume report.
        leaving = true
        try {
            val intent = Intent("android.intent.action.VIEW")
            intent.data = Uri.parse(link)
            // If no app can handle the link, the failure is swallowed and leaving stays true.
            startActivity(intent)
        } catch (ignored: Throwable) {
        }
    }

    fun hideSystemUi() {
        try {
            // From API 30 the insets controller hides the bars and lets a swipe show them for a
            // moment; older versions use the immersive sticky flags. onWindowFocusChanged calls
            // this again on each focus change.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.setDecorFitsSystemWindows(false)
                window.insetsController?.let { controller ->
                    controller.hide(WindowInsets.Type.systemBars())
                    controller.systemBarsBehavior =
                        WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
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

    /**
     * WebView runs bridge methods on a background thread, so measurement calls are posted to the
     * main thread; runCatching keeps a measurement error from reaching the page.
     */
    @JavascriptInterface
    fun muteAudio() {
        if (!videoCompleted) {
            listener?.onMute()
            // Volume 0 marks mute; unMuteAudio reports 1.
            CoroutineScope(Dispatchers.Main).launch { runCatching { mediaEvents?.volumeChange(0f) } }
        }
    }

    @JavascriptInterface
    fun unMuteAudio() {
        if (!videoCompleted) {
            listener?.onUnmute()
            CoroutineScope(Dispatchers.Main).launch { runCatching { mediaEvents?.volumeChange(1f) } }
        }
    }

    @JavascriptInterface
    fun handleClickSkip() {
        if (!videoCompleted) {
            listener?.onSkip()
            CoroutineScope(Dispatchers.Main).launch { runCatching { mediaEvents?.skipped() } }
        }
    }

    @JavascriptInterface
    fun trackStart(dur: Double) {
        listener?.onAdDisplayed()
        adStarted = true
        // adStarted is already true before this posted start call runs, so clicks are accepted
        // from this point.
        CoroutineScope(Dispatchers.Main).launch {
            runCatching { mediaEvents?.start(dur.toFloat(), 1f) }
        }

    }

    @JavascriptInterface
    fun trackFirstQuartile() {
        listener?.onFirstQuartile()
        CoroutineScope(Dispatchers.Main).launch {
            runCatching { mediaEvents?.firstQuartile() }
        }
    }

    @JavascriptInterface
    fun trackMidPoint() {
        listener?.onMidpoint()
        CoroutineScope(Dispatchers.Main).launch {
            runCatching { mediaEvents?.midpoint() }
        }
    }

    @JavascriptInterface
    fun trackThirdQuartile() {
        listener?.onThirdQuartile()
        CoroutineScope(Dispatchers.Main).launch {
            runCatching { mediaEvents?.thirdQuartile() }
        }
    }

    @JavascriptInterface
    fun trackCompleteVideo() {
        listener?.onComplete()
        CoroutineScope(Dispatchers.Main).launch {
            runCatching { mediaEvents?.complete() }
        }
        // Set after complete is posted, so later mute, skip and pause calls from the page or
        // lifecycle are ignored.
        videoCompleted = true

    }

    @JavascriptInterface
    fun trackImpression() {
        listener?.onAdImpression()
        CoroutineScope(Dispatchers.Main).launch {
            // Native code owns impressions in the session configuration, so the impression is
            // recorded here and not by the page's script.
            runCatching { adEvents?.impressionOccurred() }
        }
    }

    @JavascriptInterface
    fun handleClickVideo() {
        runCatching {
            // Taps before trackStart, or with no click-through URL, do nothing; otherwise the
            // listener hears the click, the browser opens, and a click interaction is recorded.
            if (adStarted) {
                val link: String? = vastData?.clickThroughUrl
                if (!link.isNullOrEmpty()) {
                    listener?.onAdClicked()
                    openExternalUrl(link)
                    CoroutineScope(Dispatchers.Main).launch {
                        runCatching { mediaEvents?.adUserInteraction(InteractionType.CLICK) }
                    }

                }
            }
        }
    }

    @JavascriptInterface
    fun handleClickPrivacyIcon() {
        try {
            if (adStarted) {
                // Uses the first icon after the type sort; its click trackers are fired before the
                // link opens.
                val iconClickUrl: String = privacyIcons?.getOrNull(0)?.clickThroughUrl ?: ""
                if (iconClickUrl != "") {
                    privacyIcons?.getOrNull(0)?.let {
                        TrackingUrlSender.fireUrls(it.clickTrackingUrls)
                    }
                    openExternalUrl(iconClickUrl)
                }
            }
        } catch (e: Exception) {
        }
    }

    @JavascriptInterface
    fun handleClickEndCard() {
        try {
            // Unlike the video and icon taps, end card taps are not gated by adStarted; trackers
            // fire, the link opens and a click interaction is recorded.
            val endCardClickUrl: String = endCards?.getOrNull(0)?.clickThroughUrl ?: ""
            if (endCardClickUrl != "") {
                endCards?.getOrNull(0)?.let {
                    TrackingUrlSender.fireUrls(it.clickTrackingUrls)
                }
                openExternalUrl(endCardClickUrl)

                CoroutineScope(Dispatchers.Main).launch {
                    runCatching { mediaEvents?.adUserInteraction(InteractionType.CLICK) }
                }
            }
        } catch (e: Exception) {
        }
    }

    @JavascriptInterface
    fun handleCustomClose() {
        // The page's close call is the only normal way out, because back presses are swallowed
        // below.
        listener?.onClose()
        finish()
    }

    /**
     * Empty override: the back key neither finishes the activity nor reaches the superclass.
     */
    override fun onBackPressed() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)

            // API 33 and later use the typed getParcelableExtra; older versions use the deprecated
            // form.
            vastData = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra("vast_data", VastAd::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getParcelableExtra<VastAd>("vast_data")
            }
            // A missing extra gives 0, which falls to portrait; landscape uses sensor landscape so
            // the device can rotate between both landscape sides.
            val orientation = intent.getIntExtra("ORIENTATION", 0)
            requestedOrientation = when (orientation) {
                Configuration.ORIENTATION_PORTRAIT -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                Configuration.ORIENTATION_LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                else -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
            setContentView(R.layout.rewarded_ad)
            hideSystemUi()
            webView = findViewById(R.id.rewarded_web)

            val videoFiles: List<MediaFile>? = vastData?.linear?.mediaFiles
            val mimePreferenceMap: Map<String, Int> = listOf(
                "video/webm", "video/mp4", "video/3gpp", "application/dash+xml", "application/x-mpegurl",
                "audio/mp3", "audio/ogg", "audio/mp4"
            )
                .withIndex()
                .associate { (index, value) -> value to index }
            // Sorts by type rank, then by bitrate descending, with a missing bitrate as 0.
            // Example: mp4 at 500, mp4 at 1200 and webm at 300 sort as webm, mp4 1200, mp4 500.
            val sortedVideoFiles: List<MediaFile>? = videoFiles?.sortedWith(
                compareBy<MediaFile>(
                    { mimePreferenceMap[it.type] ?: Int.MAX_VALUE },
                    { -(it.bitrate ?: 0) }
                )
            )
            val adVideoFile: MediaFile? = sortedVideoFiles?.firstOrNull()
            // With no media file, url is null and toString gives the text "null", while type is
            // empty, so loadAdPage reports 200.
            val adUrl = adVideoFile?.url.toString()
            val type = adVideoFile?.type ?: ""

            // Sets up the OMID session for the ad web view
            CoroutineScope(Dispatchers.Main).launch {
                // Launching on Main from onCreate dispatches later, so this runs after onCreate
                // returns, once loadAdPage has already started loading the page.
                runCatching {
                    val view = webView ?: return@launch
                    partner = Partner.createPartner("ExamplePartner", "1.0")
                    adSessionContext = AdSessionContext.createHtmlAdSessionContext(partner, view, null, adUrl)
                    // Native code owns both impression and media events, which is why the track
                    // methods report them from Kotlin; verification scripts are not isolated.
                    adSessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(
                        CreativeType.VIDEO, ImpressionType.BEGIN_TO_RENDER, Owner.NATIVE, Owner.NATIVE, false
                    )
                    val session = AdSession.createAdSession(adSessionConfiguration, adSessionContext)
                    session.registerAdView(view)
                    adEvents = AdEvents.createAdEvents(session)
                    mediaEvents = MediaEvents.createMediaEvents(session)
                    session.start()
                    adSession = session
                }
            }

            // Exceptions escaping loadAdPage report 400; most failures inside it are already
            // caught there and report 900.
            runCatching {
                loadAdPage(adUrl, type)
            }.onFailure {
                listener?.onError(400)
                finish()
            }

        } catch (e: Throwable) {
            listener?.onError(900)
            finish()
        }
    }

    override fun onDestroy() {
        // Posted to the main thread, so finish runs after this method has removed and destroyed
        // the web view.
        CoroutineScope(Dispatchers.Main).launch {
            runCatching { adSession?.finish() }
        }

        // The view is detached from its parent before destroy, and loading and caches are cleared
        // first.
        val parent = webView?.parent
        if (parent is ViewGroup) {
            parent.removeView(webView)
        }
        webView?.stopLoading()
        webView?.onPause()
        webView?.clearHistory()
        webView?.clearCache(true)
        webView?.removeAllViews()
        webView?.destroy()
        super.onDestroy()
    }


    override fun onPause() {
        runCatching {
            // Set first so onWindowFocusChanged won't call onPause again, and so onResume knows a
            // pause happened.
            leaving = true

            if (!videoCompleted) {
                listener?.onPause()

                CoroutineScope(Dispatchers.Main).launch {
                    runCatching { mediaEvents?.pause() }
                }

                // The page template's countdownPaused global stops its countdown while the ad is
                // hidden.
                webView?.evaluateJavascript("countdownPaused = true;", null)
            }
            super.onPause()
            webView?.onPause()
        }
    }

    override fun onResume() {
        runCatching {
            // Only a return after a pause or an external link reports a resume; a first resume
            // after onCreate does not.
            val wasPaused = leaving
            leaving = false
            if (!videoCompleted && wasPaused) {
                listener?.onResume()

                CoroutineScope(Dispatchers.Main).launch {
                    runCatching { mediaEvents?.resume() }
                }

                webView?.evaluateJavascript("countdownPaused = false;", null)
            }
            webView?.onResume()
            super.onResume()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        super.onWindowFocusChanged(hasFocus)
        // Losing focus while still in the app, such as when a system panel opens, is treated as a
        // pause by calling onPause directly; that sets leaving, so regaining focus calls onResume,
        // which reports the resume and clears the flag.
        if (!hasFocus) {
            if (!leaving) onPause()
        } else {
            if (leaving) onResume()
        }
        hideSystemUi()
    }
}
