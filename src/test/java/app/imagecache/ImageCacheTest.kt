package app.imagecache

import android.graphics.Bitmap
import android.os.Looper
import android.view.WindowInsets
import android.widget.FrameLayout
import app.network.NetworkController
import jsengine.JsEngineBridge
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ImageCacheTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private val context = RuntimeEnvironment.getApplication()

    private fun pictureUrl(name: String): String {
        val file = File(tmp.root, name)
        file.outputStream().use { Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.toURI().toString()
    }

    @Test
    fun downloadsOnceThenServesFromMemoryAndFailsAfterRetries() = runBlocking {
        val cache = ImageCache(context, NetworkController())
        val url = pictureUrl("icon.png")

        val first = cache.retrieveBitmap(url) as ImageSuccess
        assertTrue(cache.isImageCached(url))
        assertTrue(cache.inFlightUrls.isEmpty())
        assertSame(first.value, (cache.retrieveBitmap(url) as ImageSuccess).value)

        val missing = File(tmp.root, "gone.png").toURI().toString()
        cache.preloadImage(missing)
        assertFalse(cache.isImageCached(missing))
        assertEquals("Failed to download and cache image", (cache.retrieveBitmap(missing) as ResultFailure).message)
    }

    @Test
    fun savesPictureAndToastsItsName() = runBlocking {
        val saver = ImageSaver(context, NetworkController())

        val saved = saver.saveImage(context, pictureUrl("cat.png"))
        assertTrue(saved is ImageSuccess)
        val text = ShadowToast.getTextOfLatestToast()
        assertTrue(text, text.matches(Regex("Picture saved to Downloads as cat-\\d{8}_\\d{6}\\.png")))

        val invalid = saver.saveImage(context, "not a url") as ResultFailure
        assertEquals(0, invalid.code)
        assertEquals("Unable to save the picture", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun scriptConsoleAndTimersGoThroughTheEngine() {
        val engine = JsEngineBridge()
        ConsoleLogger(engine)
        NativeTimerBridge(engine, CoroutineScope(Dispatchers.Main))
        val console = engine.nativeObject("console") as JsConsole
        val timer = engine.nativeObject("HYPRNativeTimer") as NativeTimer

        console.warn("core says hi")
        assertTrue(console.messages().contains("W/HyprMXCore: core says hi"))

        timer.startNativeTimer("a", 1000, "fireA()")
        timer.startNativeTimer("b", 1000, "fireB()")
        timer.stopTimer("b")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertEquals(listOf("fireA()"), engine.scripts)

        timer.updateTimer("b", 200)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(listOf("fireA()", "fireB()"), engine.scripts)
    }

    @Test
    fun advertisingIdComesFromPlayServices() = runBlocking {
        val result = fetchAdvertisingId(context) as GoogleAdIdResult
        assertFalse(result.limitAdTrackingEnabled)
        assertTrue(result.googleAdId.isNotEmpty())
    }

    @Test
    fun insetsBecomePadding() {
        val view = FrameLayout(context)
        view.applyWindowInsetsPadding(WindowInsets.Type.systemBars())
        val insets = WindowInsets.Builder()
            .setInsets(WindowInsets.Type.systemBars(), android.graphics.Insets.of(1, 24, 3, 48)).build()
        val rest = view.dispatchApplyWindowInsets(insets)
        assertEquals(listOf(1, 24, 3, 48), listOf(view.paddingLeft, view.paddingTop, view.paddingRight, view.paddingBottom))
        assertTrue(rest.isConsumed)
    }
}
