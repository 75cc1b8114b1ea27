/*
 * Holds ad view state as a synchronized map from any view object to a Boolean flag, plus an atomic
 * first-time flag.
 */
package app.ads2

import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean

data class ActivityAdView(
    val adViewMap: MutableMap<Any, Boolean> = Collections.synchronizedMap(mutableMapOf()),
    val isFirstTime: AtomicBoolean = AtomicBoolean(true)
)
