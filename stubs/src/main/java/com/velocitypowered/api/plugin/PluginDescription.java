// Stand-in for Velocity's API (not served here).
package com.velocitypowered.api.plugin;

import java.util.Optional;

public interface PluginDescription {

    Optional<String> getVersion();

}
