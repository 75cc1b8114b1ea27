/*
 * Maps PropertyType ordinals to switch case numbers. DTID gets 1 and every other entry stays 0.
 */
package app.service;

import com.welsavel.ignite.cl.aidl.client.models.PropertyType;

public abstract class PropertyTypeMapping {
    // Maps PropertyType ordinals to switch case numbers.
    public static final int[] CASE_BY_ORDINAL;

    static {
        int[] table = new int[PropertyType.values().length];
        try {
            // If DTID is missing at run time, the NoSuchFieldError is ignored and every entry
            // stays 0.
            table[PropertyType.DTID.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        CASE_BY_ORDINAL = table;
    }
}
