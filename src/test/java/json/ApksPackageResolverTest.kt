package json

import android.content.ComponentName
import android.content.IntentFilter
import org.robolectric.RuntimeEnvironment
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.Properties
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class ApksPackageResolverTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private val context: Context = RuntimeEnvironment.getApplication()

    // The app's own resource apk, which the build makes with aapt from the manifest.
    private fun builtApk(): File {
        val props = Properties()
        javaClass.classLoader!!.getResourceAsStream("com/android/tools/test_config.properties").use { props.load(it) }
        return File(props.getProperty("android_resource_apk"))
    }

    @Test
    fun readsPackageOfApkAndOfFirstApkInsideApks() {
        val apk = builtApk().copyTo(File(tmp.root, "game.apk"))
        assertEquals("in.mellavo.crossword.go", ApksPackageResolver.packageNameOf(context, apk))

        val apks = File(tmp.root, "bundle.apks")
        ZipOutputStream(apks.outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("../outside.apk"))
            zip.write(apk.readBytes())
            zip.putNextEntry(ZipEntry("toc.pb"))
            zip.write(byteArrayOf(1, 2))
            zip.putNextEntry(ZipEntry("splits/base-master.apk"))
            zip.write(apk.readBytes())
        }
        assertEquals("in.mellavo.crossword.go", ApksPackageResolver.packageNameOf(context, apks))
        assertFalse(File(tmp.root, "outside.apk").exists())
        assertFalse(File(tmp.root, "bundle").exists())
        assertNull(ApksPackageResolver.packageNameOf(context, File(tmp.root, "game.zip")))
    }

    @Test
    fun findsTheInstalledServiceApp() {
        assertNull(IgniteServiceLookup.findServicePackage(context))
        val service = ComponentName("com.example.ignite", "com.example.ignite.RemoteService")
        shadowOf(context.packageManager).addServiceIfNotPresent(service)
        shadowOf(context.packageManager).addIntentFilterForService(
            service, IntentFilter("com.welsavel.ignite.cl.IgniteRemoteService")
        )
        assertEquals("com.example.ignite", IgniteServiceLookup.findServicePackage(context))
    }
}
