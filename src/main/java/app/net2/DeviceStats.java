/*
 * Reads device and app metrics through the mediation platform's utility object, exposed as one
 * shared singleton. Each getter looks up the mediation instance anew on every call and returns the
 * platform value. Available memory is the one exception: it can be overridden by automation user
 * data.
 */
package app.net2;

import admon.mediation.AdmonMediation;

import app.velmetro.AutomationData;

import org.jetbrains.annotations.NotNull;

public final class DeviceStats {
    public static final DeviceStats INSTANCE;

    static  {
        // The instance is created eagerly when the class loads, so every caller shares the same
        // object.
        INSTANCE = new DeviceStats();
    }

    // Kotlin callers reach the singleton as DeviceStats.instance.
    public static final DeviceStats instance = INSTANCE;

    public final long getAvailableMemory() {
        // Takes the override only while automation is running and the "AvailableDeviceRAM" entry
        // is non-empty. For example, "2048" returns 2048. A non-numeric entry makes Long.parseLong
        // throw NumberFormatException instead of falling back to the platform value. An empty
        // entry uses the platform value.
        return AdmonMediation.Companion.getInstance().isAutomationRunning() && AutomationData.Companion.getInstance().getPrimitiveUserData("AvailableDeviceRAM").length() > 0 ? Long.parseLong(AutomationData.Companion.getInstance().getPrimitiveUserData("AvailableDeviceRAM")) : AdmonMediation.Companion.getInstance().getUtilPlatform().getAvailableMemory();
    }

    public final float getBatteryPercentage() {
        return AdmonMediation.Companion.getInstance().getUtilPlatform().getBatteryPercentage();
    }

    public final int getDeviceVolumePercentage() {
        return AdmonMediation.Companion.getInstance().getUtilPlatform().getDeviceVolumePercentage();
    }

    public final long getMemoryUsedByApplication() {
        return AdmonMediation.Companion.getInstance().getUtilPlatform().getMemoryUsedByApplication();
    }

    public final int getNetworkConnectionSpeed() {
        return AdmonMediation.Companion.getInstance().getUtilPlatform().getNetworkConnectionSpeed();
    }

    @NotNull
    public final String getNetworkType() {
        // Marked non-null, so callers need not null-check the network type string.
        return AdmonMediation.Companion.getInstance().getUtilPlatform().getNetworkType();
    }

    public final long getRemainingMemoryForApplication() {
        return AdmonMediation.Companion.getInstance().getUtilPlatform().getRemainingMemoryForApplication();
    }

    public final long getTotalMemory() {
        return AdmonMediation.Companion.getInstance().getUtilPlatform().getTotalMemory();
    }

    public final boolean isAirplaneModeOn() {
        return AdmonMediation.Companion.getInstance().getUtilPlatform().isAirplaneModeOn();
    }

    public final boolean isBatteryGettingCharged() {
        return AdmonMediation.Companion.getInstance().getUtilPlatform().isBatteryGettingCharged();
    }

    public final boolean isOnline() {
        return AdmonMediation.Companion.getInstance().getUtilPlatform().isOnline();
    }
}
