/*
 * Returns a new AdUnitAdapter as the AdNetworkBridge on every getMaxPlatform call.
 */
package admon.mediation;

import org.jetbrains.annotations.NotNull;

/**
 * Provides the MAX platform implementation.
 */
public abstract class MaxPlatformProvider {
    public static final @NotNull AdNetworkBridge getMaxPlatform() {
        return new AdUnitAdapter();
    }
}
