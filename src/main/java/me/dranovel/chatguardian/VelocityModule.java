/*
 * A Guice module that hands out the running plugin, its logger and the proxy, each bound to one
 * existing object so every injection point receives that same instance.
 */
package me.dranovel.chatguardian;

import com.google.inject.AbstractModule;
import com.velocitypowered.api.proxy.ProxyServer;

import org.slf4j.Logger;

/**
 * Binds what the plugin's own objects inject.
 */
public class VelocityModule extends AbstractModule {

    private final ChatGuardian chatGuardian;
    private final Logger logger;
    private final ProxyServer server;

    public VelocityModule(ChatGuardian chatGuardian, Logger logger, ProxyServer server) {
        this.chatGuardian = chatGuardian;
        this.logger = logger;
        this.server = server;
    }

    @Override
    protected void configure() {
        bind(ChatGuardian.class).toInstance(chatGuardian);
        // Bound again under the shared type so that code asking for ChatGuardianCommon, like
        // GenericChatListener, gets this plugin.
        bind(ChatGuardianCommon.class).toInstance(chatGuardian);
        bind(Logger.class).toInstance(logger);
        bind(ProxyServer.class).toInstance(server);
    }

}
