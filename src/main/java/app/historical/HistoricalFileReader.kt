package app.historical

import admon.mediation.ActivityHolder
import app.net2.FileManager
import app.net2.Logger2 as Logger
import java.io.File

object HistoricalFileReader {
    fun readFile(level: Int, source: String): String {
        // Without an admon directory the result is "" and the Flutter copy is never tried.
        val admonFileDir = FileManager.getAdmonDirectory() ?: return ""
        // Level 3 and source "daily" give "3-daily".
        val fileName = "$level" + "-" + source
        val file = File(admonFileDir, fileName)
        try {
            if (file.exists()) {
                return file.readText()
            }
        } catch (e: Exception) {
            Logger.e("Feature:", "HistoricalClient: MigrationManger readFile $fileName", e)
        }

        // Fall back to the copy left in the Flutter data directory
        val activity = ActivityHolder.getInstance().activity ?: return ""
        // Returns "" if no activity is held; reached whenever the primary file is missing or
        // unreadable.
        val flutterDataDir = File(activity.filesDir.parent, "app_flutter")
        val oldFile = File(flutterDataDir, "flutter-$fileName")
        try {
            if (oldFile.exists() == true) {
                return oldFile.readText()
            }
        } catch (e: Exception) {
            Logger.e("Feature:", "HistoricalClient: MigrationManger readFile flutter-$fileName", e)
        }
        return ""
    }

    /** The history that the Flutter build of the game kept, read once for its migration. */
    fun getOldHistoricClientJsonString(gameId: Int): String = readFile(gameId, "historicClient.json")
}
