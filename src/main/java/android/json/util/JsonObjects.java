package android.json.util;

import androidx.annotation.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Base of the event types: an optional name and an optional value, both left out by default.
 */
public abstract class JsonObjects {
    @Nullable
    private final String name;
    @Nullable
    private final Object value;

    public JsonObjects(@Nullable String name, @Nullable Object value) {
        this.name = name;
        this.value = value;
    }

    /**
     * The default-argument form the event types call: bit 1 of mask leaves the name out, bit 2 the value.
     */
    public JsonObjects(@Nullable String name, @Nullable Object value, int mask, @Nullable DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : name, (mask & 2) != 0 ? null : value);
    }

    @Nullable
    public final String getName() {
        return this.name;
    }

    @Nullable
    public final Object getValue() {
        return this.value;
    }
}
