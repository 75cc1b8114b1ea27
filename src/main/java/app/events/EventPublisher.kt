package app.events

/**
 * Events and value reads of one view model, addressed to the core script.
 */
interface EventPublisher {
    /** Sends the event; the script's reply is dropped. */
    fun publish(eventName: String, args: Map<String, Any?>?)

    /** Sends the event and returns the script's reply. */
    fun publishEvent(eventName: String, args: Map<String, Any?>?): Any?

    fun getValue(key: String): Any?

    val webViewUrl: String

    fun getIdentifier(): String

    /** Hands the script the native object it calls for this view model. */
    fun sendNativeObject(nativeObject: Any)

    /** A message that the page posted. */
    fun postMessage(message: String)

    fun destroy()
}
