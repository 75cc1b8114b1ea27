package app.settings.errors

class SettingsException(message: String, cause: Throwable? = null) : JsonObjects(message, cause)
