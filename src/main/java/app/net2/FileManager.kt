/*
 * Stores small text files in an "Admon" folder next to the app's files directory, and creates that
 * folder when it is first needed. A read first moves any same-named file found under "app_flutter"
 * with a "flutter-" prefix into that folder, then returns its text. Read and write errors are
 * logged and swallowed, so callers get an empty string or a skipped write instead of an exception.
 */
package app.net2

import admon.mediation.ActivityHolder
import java.io.File
import kotlin.io.readText
import kotlin.io.writeText

object FileManager {
    fun getAdmonDirectory(): File? {
        // The activity must be set before any call, because the "!!" throws otherwise. The folder
        // is created in the parent of filesDir, so it sits beside "files" and not inside it.
        val fileDir = ActivityHolder.instance.activity!!.filesDir
        val admonDir = File(fileDir.parent, "Admon")

        if (!admonDir.exists()) {
            if (!admonDir.mkdir()) {
                return null // Directory creation failed.
            }
        }

        return admonDir
    }

    private fun migrateFlutterFile(fileName: String) {
        val fileDir = ActivityHolder.instance.activity!!.filesDir
        val flutterDir = File(File(fileDir.parent, "app_flutter"), "flutter-$fileName")
        if (!flutterDir.exists()) {
            return
        }

        val directory = getAdmonDirectory() ?: return

        val file = File(directory, fileName)
        // If the new file already exists, it wins and the old copy is deleted unread. So a
        // writeFile before the first readFile discards the old content.
        if (file.exists()) {
            flutterDir.delete()
            return
        }

        try {
            val content = flutterDir.readText()
            file.writeText(content)
            flutterDir.delete()
        } catch (e: Exception) {
            // A partly written copy is removed, so the next call retries from the old file.
            file.delete()
            Logger2.e("Util:", "FileManager: Could not transfer file $fileName", e)
        }
    }

    fun readFile(fileName: String): String {
        migrateFlutterFile(fileName)

        // An empty string is returned for a missing folder, a missing file, a read error or an
        // empty file, so callers cannot tell these cases apart.
        val directory = getAdmonDirectory() ?: return ""

        val file = File(directory, fileName)
        if (!file.exists()) {
            return ""
        }

        return try {
            file.readText()
        } catch (e: Exception) {
            Logger2.e("Util:", "FileManager: Could not read file $fileName", e)
            ""
        }
    }

    fun writeFile(fileName: String, content: String) {
        // Unlike readFile, this does not migrate first; it replaces the whole file with content.
        val directory = getAdmonDirectory() ?: return
        val file = File(directory, fileName)

        try {
            file.writeText(content)
        } catch (e: Exception) {
            Logger2.e("Util:", "FileManager: Could not write file $fileName", e)
        }
    }
}
