/*
 * Keeps a script engine, a coroutine scope and a map of view models.
 */
package app.events

import jsengine.JsEngine
import kotlinx.coroutines.CoroutineScope

class ViewModelRegistry(private val jsEngine: JsEngine, private val coroutineScope: CoroutineScope) : FeatureStatusFeature {

    private val viewModels = mutableMapOf<Any, Any>()
}
