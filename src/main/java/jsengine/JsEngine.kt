package jsengine

/**
 * The script engine that runs the SDK's core script: native objects are registered under a name
 * for the script to call, and scripts are evaluated in it.
 */
interface JsEngine {
    fun addJavascriptInterface(name: String, obj: Any)

    fun evaluate(script: String): Any?

    /** Calls receiver.function(...args) in the script and waits for its result. */
    suspend fun callAsync(function: String, receiver: String, args: String): Any?
}

/** Told by the engine about its own state; registered in JsEngineBridge.listeners. */
interface JsEngineListener
