// Stand-in for Velocity's API (not served here).
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.proxy.server.RegisteredServer;

public interface ServerConnection {

    RegisteredServer getServer();

}
