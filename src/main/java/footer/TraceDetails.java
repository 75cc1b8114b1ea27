package footer;

import java.io.Serializable;

/**
 * Serializable, so renaming or retyping fields changes the serialized form.
 */
public final class TraceDetails implements Serializable {
    public static final TraceDetails DEFAULT;

    static {
        // Mask 31 sets bits 1, 2, 4, 8 and 0x10, so sessionId, name, primary and secondary are
        // null and count is 0. Bit 0x20 is clear, so enabled keeps the passed value, true.
        DEFAULT = new TraceDetails(null, null, 0, null, null, true, 31);
    }

    public final String sessionId;
    public String name;
    public final int count;
    public final PortraitImage primary;
    public final PortraitImage secondary;
    public final boolean enabled;

    public TraceDetails(String sessionId, String name, int count, PortraitImage primary, PortraitImage secondary, boolean enabled) {
        super();
        this.sessionId = sessionId;
        this.name = name;
        this.count = count;
        this.primary = primary;
        this.secondary = secondary;
        this.enabled = enabled;
    }

    // Each set bit in defaultsMask replaces the matching argument with its default value.
    public TraceDetails(String sessionId, String name, int count, PortraitImage primary, PortraitImage secondary, boolean enabled, int defaultsMask) {
        // Bits: 1 sessionId, 2 name, 4 count, 8 primary, 0x10 secondary, 0x20 enabled. A set 0x20
        // forces enabled to false, not true.
        this((defaultsMask & 1) != 0 ? null : sessionId, (defaultsMask & 2) != 0 ? null : name, (defaultsMask & 4) != 0 ? 0 : count, (defaultsMask & 8) != 0 ? null : primary,
                (defaultsMask & 0x10) == 0 ? secondary : null, (defaultsMask & 0x20) != 0 ? false : enabled);
    }

    public final String getName() {
        return this.name;
    }

    public final PortraitImage getPrimary() {
        return this.primary;
    }

    public final PortraitImage getSecondary() {
        return this.secondary;
    }

    public final int getCount() {
        return this.count;
    }

    public final boolean getEnabled() {
        return this.enabled;
    }

    public final String getSessionId() {
        return this.sessionId;
    }
}
