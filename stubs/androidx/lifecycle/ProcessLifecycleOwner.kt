// Stand-in for androidx.lifecycle:lifecycle-process (androidx.lifecycle:lifecycle-process, an AAR): the process-wide LifecycleOwner, always started.
package androidx.lifecycle

class ProcessLifecycleOwner private constructor() : LifecycleOwner {

    override val lifecycle: Lifecycle = object : Lifecycle() {
        private val observers = mutableListOf<LifecycleObserver>()

        override fun addObserver(observer: LifecycleObserver) {
            synchronized(observers) { observers.add(observer) }
        }

        override fun removeObserver(observer: LifecycleObserver) {
            synchronized(observers) { observers.remove(observer) }
        }

        override val currentState: State
            get() = State.STARTED
    }

    companion object {
        private val instance = ProcessLifecycleOwner()

        @JvmStatic
        fun get(): LifecycleOwner = instance
    }
}
