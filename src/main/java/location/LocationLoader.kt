/*
 * Selects a client location, preferring the injected one over the cached one. A non-empty choice
 * becomes the current location and is written back to the store.
 */
package location

import com.usercentrics.sdk.v2.location.data.UsercentricsLocation
import consent.location.LocationStore

 class LocationLoader(locationRepository: LocationStore):LocationProvider {
    private val repository = locationRepository
    override var location: UsercentricsLocation = UsercentricsLocation()
    private fun isLocationEmpty(location: UsercentricsLocation?): Boolean {
        return location == null || location.isEmpty()
    }

    override fun loadLocation(): Boolean {
        // Injected takes priority; the cached location is read only when the injected one is null
        // or empty.
        var usercentricsLocation: UsercentricsLocation? = this.repository.injectedLocation?.clientLocation
        if (isLocationEmpty(usercentricsLocation)) {
            usercentricsLocation = this.repository.cachedLocation?.clientLocation
        }
        if (isLocationEmpty(usercentricsLocation)) {
            return false
        }
        set(usercentricsLocation!!)
        return true
    }

    override fun set(location: UsercentricsLocation) {
        // Empty input is ignored, so the previous location stays current and nothing is stored.
        if (isLocationEmpty(location)) {
            return
        }
        this.location = location
        repository.storeLocation(location)
    }
}
