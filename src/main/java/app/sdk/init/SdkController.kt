package app.sdk.init

import jsengine.JsEngine

/**
 * The running SDK session's shared parts, set when the SDK starts and cleared when it stops.
 */
class SdkController private constructor() {
    /** The engine of the core script; the offer web views send their events through it. */
    @Volatile
    var jsEngine: JsEngine? = null

    /** The screens that follow the app's details; set with the SDK's start. */
    @Volatile
    var appDetailsPublisher: AppDetailsPublisher? = null

    companion object {
        private val instance = SdkController()

        @JvmStatic
        fun getInstance(): SdkController = instance
    }
}
