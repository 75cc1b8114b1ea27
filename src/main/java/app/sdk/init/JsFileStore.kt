package app.sdk.init

import android.content.Context
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Provides access to the core JS file that is passed to the JS engine.
 */
internal class JsFileStore(
    private val applicationContext: Context,
    val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : CoreJsSource {
    /**
     * When non-null, replaces the default path filesDir/core.min.js.
     */
    var coreJsPath: String? = null

    /**
     * Returns true if the core JS file exists. The path is resolved on [ioDispatcher].
     */
    suspend fun isCoreJsPresent(): Boolean {
        val path = withContext(ioDispatcher) { coreJsFilePath() }
        // Only path resolution runs on ioDispatcher; exists() runs on the caller's dispatcher.
        return File(path).exists()
    }

    /**
     * Returns the path to the core js file
     *
     * @return the path to the core js file
     */
    fun coreJsFilePath(): String =
        coreJsPath ?: (applicationContext.filesDir.path + File.separator + "core.min.js")

    /**
     * Deletes the core JS file that an upgrade wrote. Returns false when there was none.
     */
    fun removeUpdatedCoreJs(): Boolean = File(coreJsFilePath()).delete()
}
