/*
 * Implements Store with a coroutine Mutex, a synchronized list and an insertion-ordered
 * synchronized set.
 */
package app.sync

import kotlinx.coroutines.sync.Mutex
import java.util.Collections

class SynchronizedStore : Store {

    private var mMutex = Mutex()
    private var mObjects: MutableList<Any> = Collections.synchronizedList(ArrayList())
    /**
     * LinkedHashSet drops duplicates and keeps insertion order; the wrapper locks each single
     * call, not sequences of calls.
     */
    private var mUniqueSet = Collections.synchronizedSet(LinkedHashSet<Any>())

}
