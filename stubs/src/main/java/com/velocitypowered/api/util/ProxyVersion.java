// Stand-in for Velocity's API (not served here).
package com.velocitypowered.api.util;

public final class ProxyVersion {

    private final String name;
    private final String vendor;
    private final String version;

    public ProxyVersion(String name, String vendor, String version) {
        // Velocity rejects null parts, and this stub accepts them.
        this.name = name;
        this.vendor = vendor;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getVendor() {
        return vendor;
    }

    public String getVersion() {
        return version;
    }

}
