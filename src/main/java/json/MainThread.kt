/*
 * Runs callbacks on the Android main thread, directly when already on it or by posting to the main
 * looper.
 */
package json

import android.os.Handler
import android.os.Looper

fun runOnMainThread(action: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        action()
    } else {
        postToMainThread(action)
    }
}

/**
 * Always queues, even from the main thread, so action runs only after the current message
 * completes.
 */
fun postToMainThread(action: () -> Unit) {
    val mainHandler = Handler(Looper.getMainLooper())
    mainHandler.post {
        action()
    }
}

/** The two functions above in the object form that callers use (MainThread.postToMainThread(task)). */
object MainThread {
    @JvmStatic fun runOnMainThread(action: () -> Unit) = json.runOnMainThread(action)
    @JvmStatic fun postToMainThread(action: () -> Unit) = json.postToMainThread(action)
}
