/*
 * Returns a new UidTokenAdapter as the UidPlatform each time getFeaturePlatform is called.
 */
package admon.mediation;

import org.jetbrains.annotations.NotNull;

/**
 * Provides the feature platform implementation.
 */
public abstract class FeaturePlatformProvider {
    public static final @NotNull UidPlatform getFeaturePlatform() {
        return new UidTokenAdapter();
    }
}
