package app.mraid

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebView

/**
 * The WebView that shows an MRAID creative, tied to the MraidView that hosts it.
 */
@SuppressLint("ViewConstructor")
class MraidWebView(context: Context, val mraidView: MraidView) : WebView(context)
