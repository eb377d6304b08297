// Stand-in for Velocity's API (not served here).
package com.velocitypowered.api.command;

public interface CommandManager {

    void register(String alias, RawCommand command);

}
