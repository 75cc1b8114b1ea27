package app.overlay

import android.app.Activity

/** A layer the SDK can draw over an offer screen. */
interface Overlay

/** The offer screens' overlay; it draws nothing of its own here. */
class DefaultOverlay(val activity: Activity, val enabled: Boolean, val mode: Int) : Overlay
