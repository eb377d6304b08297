// Stand-in for Velocity's API (not served here).
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.event.EventManager;
import com.velocitypowered.api.plugin.PluginManager;
import com.velocitypowered.api.proxy.config.ProxyConfig;
import com.velocitypowered.api.proxy.server.RegisteredServer;
import com.velocitypowered.api.scheduler.Scheduler;
import com.velocitypowered.api.util.ProxyVersion;

import java.util.Collection;

/**
 * Only a few of Velocity's ProxyServer methods appear here; the real interface has many more, such
 * as getServer.
 */
public interface ProxyServer {

    EventManager getEventManager();

    PluginManager getPluginManager();

    CommandManager getCommandManager();

    Scheduler getScheduler();

    Collection<Player> getAllPlayers();

    int getPlayerCount();

    Collection<RegisteredServer> getAllServers();

    ProxyConfig getConfiguration();

    ProxyVersion getVersion();

}
