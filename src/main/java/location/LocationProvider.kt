package location

import com.usercentrics.sdk.v2.location.data.UsercentricsLocation

interface LocationProvider {
    var location: UsercentricsLocation

    fun loadLocation(): Boolean

    fun set(location: UsercentricsLocation)
}
