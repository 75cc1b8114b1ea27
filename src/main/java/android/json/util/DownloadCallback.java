package android.json.util;

import org.jetbrains.annotations.NotNull;

/**
 * Parses version strings of the form "major.minor.patch".
 */
public final class DownloadCallback {
    public static final DownloadCallback INSTANCE = new DownloadCallback();

    private DownloadCallback() {
    }

    /**
     * Throws IllegalArgumentException when the text is not three dot-separated numbers.
     */
    @NotNull
    public TrackingReporter parseVersion(@NotNull String version) {
        String[] parts = version.split("\\.");
        if (parts.length != 3) {
            throw new IllegalArgumentException("Invalid version: " + version);
        }
        try {
            return new TrackingReporter(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid version: " + version, e);
        }
    }
}
