// Stand-in for androidx.lifecycle:lifecycle-runtime-ktx (androidx.lifecycle:lifecycle-runtime-ktx, an AAR): a CoroutineScope per LifecycleOwner, on the main dispatcher.
package androidx.lifecycle

import java.util.WeakHashMap
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

abstract class LifecycleCoroutineScope internal constructor() : CoroutineScope {
    internal abstract val lifecycle: Lifecycle
}

private class LifecycleCoroutineScopeImpl(override val lifecycle: Lifecycle) : LifecycleCoroutineScope() {
    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Main.immediate
}

private val scopes = WeakHashMap<Lifecycle, LifecycleCoroutineScope>()

/**
 * One scope per lifecycle, kept while the lifecycle lives.
 */
val LifecycleOwner.lifecycleScope: LifecycleCoroutineScope
    get() = synchronized(scopes) { scopes.getOrPut(lifecycle) { LifecycleCoroutineScopeImpl(lifecycle) } }
