/*
 * Reads and writes location strings through the key-value storage under two cache keys.
 * storeLocation writes only the cached-location key, so the injected location is only ever read
 * here.
 */
package app.location

import storage.CacheKey
import storage.KeyValueStorage

class LocationCache(private val keyValueStorage: KeyValueStorage) : LocationStore {

    override fun getCachedLocation()
    =
        keyValueStorage.getString(key = CacheKey.LOCATION_CACHE.getText(), defaultValue = null)

    override fun getInjectedLocation()
    =
        keyValueStorage.getString(key = CacheKey.INJECTED_LOCATION.getText(), defaultValue = null)

    override fun storeLocation(location: String) {
        keyValueStorage.put(key = CacheKey.LOCATION_CACHE.getText(), value = location)
    }
}
