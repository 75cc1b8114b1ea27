package android.json.util;

import org.jetbrains.annotations.NotNull;

/**
 * Provides app version constants and utilities
 */
public final class AppVersion {
    /**
     * Shared instance. The class holds no state.
     */
    public static final AppVersion INSTANCE = new AppVersion();

    /**
     * Current app version string
     */
    @NotNull
    public final String getVersion() {
        // getVersionInfo parses this literal, so it must stay in a form parseVersion accepts.
        return "1.2.0";
    }

    /**
     * Returns the parsed current app version
     */
    @NotNull
    public final TrackingReporter getVersionInfo() {
        return DownloadCallback.INSTANCE.parseVersion(getVersion());
    }
}
