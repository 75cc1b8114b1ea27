/*
 * Reads a cached or an injected location, each possibly null, and stores a non-null one.
 */
package app.location;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface LocationStore {
    @Nullable
    String getCachedLocation();

    @Nullable
    String getInjectedLocation();

    void storeLocation(@NotNull String location);
}
