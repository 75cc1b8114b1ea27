package app.sdk.init

import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Writes the core JS source to the core JS file, resolving the file's path and writing it on the
 * file store's IO dispatcher.
 */
internal class WriteCoreJsContinuation(
    private val fileStore: JsFileStore,
    private val coreJs: String
) {
    /**
     * Runs the [WriteCoreJsContinuation].
     */
    suspend operator fun invoke() {
        HyprMXLog.d("writetoCoreJSFile")

        // Any existing file at this path is overwritten; the path honours an override in
        // coreJsPath.
        val path = withContext(fileStore.ioDispatcher) { fileStore.coreJsFilePath() }

        return withContext(fileStore.ioDispatcher) {
            File(path).writeText(coreJs)
        }
    }
}
