/*
 * Android-side factories and file helpers for the store, each resolving a Context from the
 * activity held by ActivityHolder and returning null, false or nothing when none is held. Files
 * live in the app's private filesDir, settings in the private admon SharedPreferences, and the
 * database in admonData.db, which createDriver opens and truncateDatabaseNative deletes.
 */
package app.admon.identity

import admon.mediation.ActivityHolder
import admon.mediation.MediationDatabase
import android.content.Context
import android.content.SharedPreferences
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.driver.android.AndroidSqliteDriver
import com.russhwolf.settings.Settings
import com.russhwolf.settings.SharedPreferencesSettings
import java.io.File

/**
 * Overwrites any existing file and returns true only after writeText completes.
 */
fun saveToFileNative(fileName: String, content: String): Boolean {
    var saved = false
    try {
        val context: Context = ActivityHolder.getInstance().activity ?: return false
        File(context.filesDir, fileName).writeText(content)
        saved = true
    } catch (e: Exception) {
        // A failed write is reported as false
    }
    return saved
}

/**
 * A missing file yields null just like a failed read, so callers cannot tell the two apart.
 */
fun getFromFileNative(fileName: String): String? {
    var text: String? = null
    try {
        val context: Context = ActivityHolder.getInstance().activity ?: return null
        val file = File(context.filesDir, fileName)
        if (file.exists()) {
            text = file.readText()
        }
    } catch (e: Exception) {
        // A failed read is reported as null
    }
    return text
}

fun createDriver(): SqlDriver? {
    val activity = ActivityHolder.getInstance().activity ?: return null
    return AndroidSqliteDriver(MediationDatabase.Schema, activity, "admonData.db")
}

fun createSettings(): Settings? {
    val context: Context = ActivityHolder.getInstance().activity ?: return null
    val sharedPreferences: SharedPreferences = context.getSharedPreferences("admon", Context.MODE_PRIVATE)
    return SharedPreferencesSettings(sharedPreferences)
}

/**
 * Removes the whole admonData.db file rather than emptying its tables.
 */
fun truncateDatabaseNative() {
    val context: Context = ActivityHolder.getInstance().activity ?: return
    context.deleteDatabase("admonData.db")
}
