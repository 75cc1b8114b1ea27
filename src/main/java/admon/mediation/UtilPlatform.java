/*
 * Declares the device, time, memory, battery, file, logging and networking services that shared
 * code reaches through a platform implementation; UtilPlatformProvider returns a new
 * PlatformAdapter for this role. Network calls, downloadFile and sendRequest, report back through
 * a ResponseListener rather than a return value.
 */
package admon.mediation;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

import app.net2.Logger2;
import app.net2.ResponseListener;

/**
 * Platform-specific utility access (device, networking, logging).
 */
@SuppressWarnings("unused")
public interface UtilPlatform {

    /**
     * Formats value using the given format string and must return a non-null result.
     */
    @NotNull String formatStringDouble(double value, @NotNull String format);

    void log(@NotNull Logger2.LogLevel level, @NotNull String tag, @NotNull String message);

    boolean isOnline();

    long getTimestampNativeMs();

    void writeFile(@NotNull String path, @NotNull String content);

    /**
     * The result is NotNull, so an implementation must return a string even when the path cannot
     * be read.
     */
    @NotNull String readFile(@NotNull String path);

    int getNetworkConnectionSpeed();

    long getMemoryUsedByApplication();

    float getBatteryPercentage();

    boolean isBatteryGettingCharged();

    int getDeviceVolumePercentage();

    long getLocalTimeOffset();

    /**
     * isAndroid and isIOS are separate queries, so shared code can branch by platform through this
     * interface alone.
     */
    boolean isAndroid();

    boolean isIOS();

    long getTotalMemory();

    long getAvailableMemory();

    long getRemainingMemoryForApplication();

    boolean isAirplaneModeOn();

    void scheduleBackgroundSync();

    void cancelBackgroundSync();

    int getBuildNumber();

    @NotNull String getNetworkType();

    /**
     * Like sendRequest, this returns nothing; the outcome arrives through the listener.
     */
    void downloadFile(@NotNull String url, @NotNull ResponseListener listener);

    /**
     * Every argument is NotNull. Send an empty data map rather than null. The
     * result arrives through the listener, not a return value.
     */
    void sendRequest(
            @NotNull String url,
            @NotNull String controller,
            @NotNull String action,
            @NotNull Map<String, String> data,
            @NotNull String userHashParams,
            @NotNull ResponseListener listener
    );
}
