// Stand-in for Velocity's API (not served here).
package com.velocitypowered.api.proxy.server;

public interface RegisteredServer {

    ServerInfo getServerInfo();

}
