// Stand-in for Velocity's API (not served here).
package com.velocitypowered.api.plugin;

public interface PluginContainer {

    PluginDescription getDescription();

}
