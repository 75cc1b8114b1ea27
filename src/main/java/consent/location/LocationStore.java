/*
 * Holds location data: a cached value, an injected value, and a way to store a new location.
 */
package consent.location;

import com.usercentrics.sdk.v2.location.data.LocationData;
import com.usercentrics.sdk.v2.location.data.UsercentricsLocation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface LocationStore {
    /**
     * Returns null when no location has been cached.
     */
    @Nullable
    LocationData getCachedLocation();

    @Nullable
    LocationData getInjectedLocation();

    void storeLocation(@NotNull UsercentricsLocation location);
}
