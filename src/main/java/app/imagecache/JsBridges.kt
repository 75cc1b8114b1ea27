package app.imagecache

/** The script's console, registered as "console" (ConsoleLogger). */
interface JsConsole {
    fun debug(message: String)
    fun error(message: String)
    fun log(message: String)
    fun messages(): String
    fun warn(message: String)
}

/** The script's timers, registered as "HYPRNativeTimer" (NativeTimerBridge). */
interface NativeTimer {
    fun startNativeTimer(id: String, delayMilliseconds: Long, callback: String)
    fun stopTimer(id: String)
    fun updateTimer(id: String, delayMilliseconds: Long)
}

/** Gets the URL of a tapped link (UrlLinkMovementMethod). */
interface UrlHandler {
    fun onLinkedClicked(url: String)
}
