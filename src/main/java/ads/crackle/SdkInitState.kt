package ads.crackle

import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The Mintegral SSP's shared state: its start (callbacks waiting for it), the formats blocked
 * while a bid or load of that format is in flight, and the mute and zero-ratio settings.
 */
object SdkInitState {
    val initListeners: MutableList<() -> Unit> = Collections.synchronizedList(ArrayList())
    val initStarted = AtomicBoolean(false)
    val interstitialBlocked = AtomicBoolean(false)
    val rewardedBlocked = AtomicBoolean(false)
    val appOpenBlocked = AtomicBoolean(false)
    val muted = AtomicBoolean(false)
}
