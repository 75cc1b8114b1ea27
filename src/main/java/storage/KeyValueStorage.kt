package storage

interface KeyValueStorage {
    fun getString(key: String, defaultValue: String?): String?

    fun put(key: String, value: String)
}
