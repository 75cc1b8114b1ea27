package footer;

import java.io.Serializable;

/**
 * Serializable, so renaming or retyping fields changes the serialized form.
 */
public final class TraceDetails implements Serializable {
    public static final TraceDetails DEFAULT;

    static {
        // Mask 31 sets bits 1, 2, 4, 8 and 0x10, so backgroundColor, text, primary and secondary
        // are null and minHeight is 0. Bit 0x20 is clear, so enabled keeps the passed value, true.
        DEFAULT = new TraceDetails(null, null, 0, null, null, true, 31);
    }

    public final String backgroundColor;
    public String text;
    public final int minHeight;
    public final PortraitImage primary;
    public final PortraitImage secondary;
    public final boolean enabled;

    public TraceDetails(String backgroundColor, String text, int minHeight, PortraitImage primary, PortraitImage secondary, boolean enabled) {
        super();
        this.backgroundColor = backgroundColor;
        this.text = text;
        this.minHeight = minHeight;
        this.primary = primary;
        this.secondary = secondary;
        this.enabled = enabled;
    }

    // Each set bit in defaultsMask replaces the matching argument with its default value.
    public TraceDetails(String backgroundColor, String text, int minHeight, PortraitImage primary, PortraitImage secondary, boolean enabled, int defaultsMask) {
        // Bits: 1 backgroundColor, 2 text, 4 minHeight, 8 primary, 0x10 secondary, 0x20 enabled.
        // A set 0x20 forces enabled to false, not true.
        this((defaultsMask & 1) != 0 ? null : backgroundColor, (defaultsMask & 2) != 0 ? null : text, (defaultsMask & 4) != 0 ? 0 : minHeight, (defaultsMask & 8) != 0 ? null : primary,
                (defaultsMask & 0x10) == 0 ? secondary : null, (defaultsMask & 0x20) != 0 ? false : enabled);
    }

    public final String getText() {
        return this.text;
    }

    public final PortraitImage getPrimary() {
        return this.primary;
    }

    public final PortraitImage getSecondary() {
        return this.secondary;
    }

    public final int getMinHeight() {
        return this.minHeight;
    }

    public final boolean getEnabled() {
        return this.enabled;
    }

    public final String getBackgroundColor() {
        return this.backgroundColor;
    }
}
