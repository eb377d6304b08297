// Stand-in for Velocity's API (not served here).
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.command.CommandSource;

import java.util.Optional;

public interface Player extends CommandSource {

    String getUsername();

    Optional<ServerConnection> getCurrentServer();

}
