// Stand-in for the IAB Open Measurement SDK in the partner namespace (not served): the integration partner's name and version.
package com.iab.omid.library.crackletech.adsession;

public final class Partner {
    private final String name;
    private final String version;

    private Partner(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public static Partner createPartner(String name, String version) {
        if (name == null || name.trim().isEmpty() || version == null || version.trim().isEmpty()) {
            throw new IllegalArgumentException("Partner name and version must not be empty");
        }
        return new Partner(name, version);
    }

    public String getName() { return name; }
    public String getVersion() { return version; }
}
