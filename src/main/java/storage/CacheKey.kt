package storage

enum class CacheKey(private val text: String) {
    LOCATION_CACHE("location_cache"),
    INJECTED_LOCATION("injected_location");

    fun getText(): String = text
}
