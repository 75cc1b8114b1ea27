/*
 * Stores text files in a usercentrics folder inside the given root directory, resolving every path
 * relative to that folder. Reads and writes swallow errors, returning null or doing nothing, so
 * callers see failures only as missing data.
 */
package usercentrics.storage

import java.io.File

@Suppress("ExpressionBodyToBlock")
internal class CacheFileStorage(
    rootDirectory: File
) : FileStorage {

    /**
     * Lazy, so the folder is created on first use; rmAll recreates it after deleting.
     */
    private val directory: File by lazy {
        File(rootDirectory, "usercentrics").also { it.mkdirs() }
    }

    override fun copy(fromRelativePath: String, toRelativePath: String) {
        val fromFile = File(directory, fromRelativePath)
        // A missing source is skipped silently; an existing target is overwritten.
        if (fromFile.exists()) fromFile.copyRecursively(File(directory, toRelativePath), true)
    }

    override fun getFile(fileRelativePath: String): String? {
        return try {
            File(directory, fileRelativePath).readText()
        } catch (ignored: Throwable) {
            null
        }
    }

    override fun ls(relativePath: String): List<String> {
        // File.list gives null when the path is missing or not a directory, which becomes an empty
        // list.
        return File(directory, relativePath).list()?.asList() ?: emptyList()
    }

    override fun mkdir(relativePath: String) {
        File(directory, relativePath).mkdirs()
    }

    override fun rm(relativePath: String) {
        // File.delete removes only files or empty folders; rmdir is needed for a folder with
        // contents.
        File(directory, relativePath).delete()
    }

    override fun rmAll() {
        // Deletes the folder itself, not only its contents, then creates it again empty.
        directory.deleteRecursively()
        directory.mkdirs()
    }

    override fun rmdir(relativePath: String) {
        File(directory, relativePath).deleteRecursively()
    }

    override fun storeFile(fileRelativePath: String, fileContent: String) {
        try {
            // writeText does not create parent folders, so nested paths need mkdir first, or the
            // write fails silently.
            File(directory, fileRelativePath).writeText(fileContent)
        } catch (ignored: Throwable) {
            // do nothing
        }
    }
}
