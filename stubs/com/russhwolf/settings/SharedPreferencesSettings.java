// Stand-in for multiplatform-settings' Android part (com.russhwolf:multiplatform-settings-android, an AAR): Settings kept in SharedPreferences.
package com.russhwolf.settings;

import android.content.SharedPreferences;

import java.util.Set;

/**
 * Settings over one SharedPreferences file. Each put is applied at once (apply()).
 */
public class SharedPreferencesSettings implements Settings {
    private final SharedPreferences delegate;

    public SharedPreferencesSettings(SharedPreferences delegate) {
        this.delegate = delegate;
    }

    @Override public Set<String> getKeys() { return delegate.getAll().keySet(); }
    @Override public int getSize() { return delegate.getAll().size(); }
    @Override public void clear() { delegate.edit().clear().apply(); }
    @Override public void remove(String key) { delegate.edit().remove(key).apply(); }
    @Override public boolean hasKey(String key) { return delegate.contains(key); }

    @Override public void putInt(String key, int value) { delegate.edit().putInt(key, value).apply(); }
    @Override public int getInt(String key, int defaultValue) { return delegate.getInt(key, defaultValue); }
    @Override public Integer getIntOrNull(String key) { return delegate.contains(key) ? delegate.getInt(key, 0) : null; }

    @Override public void putLong(String key, long value) { delegate.edit().putLong(key, value).apply(); }
    @Override public long getLong(String key, long defaultValue) { return delegate.getLong(key, defaultValue); }
    @Override public Long getLongOrNull(String key) { return delegate.contains(key) ? delegate.getLong(key, 0L) : null; }

    @Override public void putString(String key, String value) { delegate.edit().putString(key, value).apply(); }
    @Override public String getString(String key, String defaultValue) { return delegate.getString(key, defaultValue); }
    @Override public String getStringOrNull(String key) { return delegate.contains(key) ? delegate.getString(key, null) : null; }

    @Override public void putFloat(String key, float value) { delegate.edit().putFloat(key, value).apply(); }
    @Override public float getFloat(String key, float defaultValue) { return delegate.getFloat(key, defaultValue); }
    @Override public Float getFloatOrNull(String key) { return delegate.contains(key) ? delegate.getFloat(key, 0f) : null; }

    // SharedPreferences has no double: the value is kept as its long bits.
    @Override public void putDouble(String key, double value) { delegate.edit().putLong(key, Double.doubleToRawLongBits(value)).apply(); }
    @Override public double getDouble(String key, double defaultValue) {
        return delegate.contains(key) ? Double.longBitsToDouble(delegate.getLong(key, 0L)) : defaultValue;
    }
    @Override public Double getDoubleOrNull(String key) {
        return delegate.contains(key) ? Double.longBitsToDouble(delegate.getLong(key, 0L)) : null;
    }

    @Override public void putBoolean(String key, boolean value) { delegate.edit().putBoolean(key, value).apply(); }
    @Override public boolean getBoolean(String key, boolean defaultValue) { return delegate.getBoolean(key, defaultValue); }
    @Override public Boolean getBooleanOrNull(String key) { return delegate.contains(key) ? delegate.getBoolean(key, false) : null; }
}
