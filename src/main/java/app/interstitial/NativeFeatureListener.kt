package app.interstitial

/**
 * Carries out what an MRAID creative asks of the native side: opening a link.
 */
interface NativeFeatureListener {
    fun openBrowser(url: String)
}
