// Stand-in for Velocity's API (not served here).
package com.velocitypowered.api.proxy.config;

public interface ProxyConfig {

    boolean isOnlineMode();

}
