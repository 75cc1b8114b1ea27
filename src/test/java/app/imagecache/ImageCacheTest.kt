package app.imagecache

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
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
import org.robolectric.Robolectric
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
        return "file://" + file.absolutePath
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

    // MediaStore's Downloads table, as far as the saver uses it: rows backed by files.
    class DownloadsProvider : ContentProvider() {
        val rows = mutableMapOf<Uri, Pair<ContentValues, File>>()
        override fun onCreate() = true
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            val row = Uri.withAppendedPath(uri, (rows.size + 1).toString())
            rows[row] = values!! to File.createTempFile("download", null)
            return row
        }
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(rows.getValue(uri).second, ParcelFileDescriptor.parseMode(mode))
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
        override fun getType(uri: Uri): String? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun savesPictureAndToastsItsName() = runBlocking {
        val downloads = Robolectric.setupContentProvider(DownloadsProvider::class.java, MediaStore.AUTHORITY)
        val saver = ImageSaver(context, NetworkController())

        val saved = saver.saveImage(context, pictureUrl("cat.png"))
        assertTrue(saved is ImageSuccess)
        val text = ShadowToast.getTextOfLatestToast()
        assertTrue(text, text.matches(Regex("Picture saved to Downloads as cat-\\d{8}_\\d{6}\\.png")))
        val (values, file) = downloads.rows.values.single()
        assertEquals(Environment.DIRECTORY_DOWNLOADS, values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        assertTrue(text.endsWith(values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)))
        assertTrue(file.length() > 0)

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
