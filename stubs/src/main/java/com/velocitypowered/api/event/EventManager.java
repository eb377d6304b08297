// Stand-in for Velocity's API (not served here).
package com.velocitypowered.api.event;

public interface EventManager {

    void register(Object plugin, Object listener);

    void unregisterListener(Object plugin, Object listener);

}
