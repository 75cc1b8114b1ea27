/*
 * Supplies a new PlatformAdapter as the UtilPlatform on every call.
 */
package admon.mediation;

import org.jetbrains.annotations.NotNull;

public abstract class UtilPlatformProvider {
    public static final @NotNull UtilPlatform getUtilPlatform() {
        return new PlatformAdapter();
    }
}
