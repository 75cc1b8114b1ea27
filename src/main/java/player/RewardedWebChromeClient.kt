package player

import android.webkit.WebChromeClient

/**
 * The chrome client of the video ad page; the page needs no dialogs or windows of its own.
 */
class RewardedWebChromeClient : WebChromeClient()
