package json

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainThreadTest {
    @Test
    fun runsInlineOnMainAndQueuesPosts() {
        val order = mutableListOf<String>()
        postToMainThread { order += "posted" }
        runOnMainThread { order += "inline" }
        assertEquals(listOf("inline"), order)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("inline", "posted"), order)
    }
}
