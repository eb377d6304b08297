/*
 * Velocity plugin entry point that collects proxy services by injection and builds a Guice
 * injector from VelocityModule. That injector later fills the fields of the chat listener and the
 * command. On proxy initialization it warns when signedvelocity is absent, registers the chat
 * listener through reload, starts bStats metrics, and registers the command with Lamp, which is
 * then exposed through Brigadier. Calling reload again swaps the registered listener for a freshly
 * injected one.
 */
package me.dranovel.chatguardian;

import com.google.inject.Guice;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.plugin.Dependency;
import com.velocitypowered.api.plugin.Plugin;
import com.velocitypowered.api.plugin.annotation.DataDirectory;
import com.velocitypowered.api.proxy.ProxyServer;

import java.nio.file.Path;

import org.bstats.velocity.Metrics;
import me.dranovel.chatguardian.command.ChatGuardianCommand;

import org.slf4j.Logger;

import revxrsal.commands.velocity.VelocityLamp;
import revxrsal.commands.velocity.VelocityVisitors;

@Plugin(
        id = "chatguardian",
        name = "Chat Guardian",
        version = "1.0-SNAPSHOT",
        url = "https://chatguardian.example",
        description = "I did it!",
        authors = {"ExampleAuthor"},
        dependencies = {@Dependency(id = "signedvelocity", optional = true)}
)
public class ChatGuardian implements ChatGuardianCommon {

    // Set by the constructor and returned by getInstance, which returns null before the plugin is
    // constructed; Word2VecClassifier reads the data directory through it.
    private static ChatGuardianCommon instance;

    private final ProxyServer server;
    private final Logger logger;
    private final Injector injector;
    private final Path dataDirectory;
    private final Metrics.Factory metricsFactory;
    // Stays null until the first reload, which is why reload checks it before unregistering.
    private ChatListener chatListener;

    @Inject
    public ChatGuardian(ProxyServer server, Logger logger, Metrics.Factory metricsFactory, @DataDirectory Path dataDirectory) {
        this.server = server;
        this.logger = logger;
        this.dataDirectory = dataDirectory;
        this.metricsFactory = metricsFactory;
        // Assigned before the injector is built, so any code reached during injector creation that
        // calls getInstance already finds this object.
        instance = this;
        this.injector = Guice.createInjector(new VelocityModule(this, logger, server));
    }

    public static ChatGuardianCommon getInstance() {
        return instance;
    }

    // Each call builds a new listener, injects its members and registers it in place of the
    // earlier one.
    public void reload() {
        ChatListener chatListener = new ChatListener();
        injector.injectMembers(chatListener);
        if (this.chatListener != null) {
            server.getEventManager().unregisterListener(this, this.chatListener);
        }
        this.chatListener = chatListener;
        server.getEventManager().register(this, chatListener);
    }

    public ProxyServer getServer() {
        return server;
    }

    public Logger getLogger() {
        return logger;
    }

    @Subscribe
    public void onProxyInitialization(ProxyInitializeEvent event) {
        if (server.getPluginManager().getPlugin("signedvelocity").isEmpty()) {
            logger.warn("SignedVelocity is not installed, so we cannot delete messages.");
        }
        // The listener is registered before the command, so chat moderation is active once
        // initialization finishes.
        reload();
        initializeMetrics();
        var lamp = VelocityLamp.builder(this, server)
                .permissionFactory(new VelocityPermissionFactory())
                .build();
        var chatGuardianCommand = new ChatGuardianCommand();
        injector.injectMembers(chatGuardianCommand);
        lamp.register(chatGuardianCommand);
        // Runs after the command is registered, so the Brigadier visitor sees it and exposes it to
        // the proxy's command tree.
        lamp.accept(VelocityVisitors.brigadier(server));
    }

    public void initializeMetrics() {
        metricsFactory.make(this, 25944);
    }

    @Override
    public Path dataDirectory() {
        return dataDirectory;
    }

}
