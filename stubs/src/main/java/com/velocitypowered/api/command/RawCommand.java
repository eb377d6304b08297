// Stand-in for Velocity's API (not served here).
package com.velocitypowered.api.command;

public interface RawCommand {

    void execute(Invocation invocation);

    interface Invocation {

        CommandSource source();

        String arguments();

    }

}
