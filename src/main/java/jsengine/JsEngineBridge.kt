// Stand-in for the HyprMX SDK's script engine (not served): keeps the registered native objects and the evaluated scripts; no script runtime.
package jsengine

import com.hyprmx.android.sdk.core.CoreScript
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The engine the SDK builds. No script runtime ships with this build, so the core script's part is
 * played from outside: it reads the registered objects (nativeObject) and calls them, and it sees
 * every evaluated script (onEvaluate, scripts). By default the SDK's stand-in core (CoreScript)
 * plays it.
 */
class JsEngineBridge : JsEngine {
    val interfaces = ConcurrentHashMap<String, Any>()
    val listeners: MutableSet<JsEngineListener> = CopyOnWriteArraySet()
    val scripts = mutableListOf<String>()
    var onEvaluate: ((String) -> Any?)? = CoreScript(::nativeObject)
    var closed = false
        private set

    override fun addJavascriptInterface(name: String, obj: Any) {
        interfaces[name] = obj
    }

    fun nativeObject(name: String): Any? = interfaces[name]

    override fun evaluate(script: String): Any? {
        if (closed) return null
        synchronized(scripts) { scripts.add(script) }
        return onEvaluate?.invoke(script)
    }

    override suspend fun callAsync(function: String, receiver: String, args: String): Any? =
        evaluate("$receiver.$function(...$args)")

    fun close() {
        closed = true
        interfaces.clear()
        listeners.clear()
    }
}
