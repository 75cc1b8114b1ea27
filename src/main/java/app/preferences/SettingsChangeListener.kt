package app.preferences

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Follows the app's default preferences, where consent tools keep their strings, from its making
 * until it is unregistered, and tells its listeners the key of each change.
 */
class SettingsChangeListener(private val context: Context) : SharedPreferences.OnSharedPreferenceChangeListener {
    val listeners: MutableSet<(String) -> Unit> = CopyOnWriteArraySet()

    init {
        sharedPreferences().registerOnSharedPreferenceChangeListener(this)
    }

    @Suppress("DEPRECATION")
    fun sharedPreferences(): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        if (key == null) return
        for (listener in listeners) {
            listener(key)
        }
    }
}
