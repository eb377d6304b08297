// Stand-in for the Velocity proxy, the host: it loads one plug-in, fires its events, runs its
// commands and reads a console from standard input. It has no network and no backend servers.
package com.velocitypowered.proxy;

import com.google.inject.Guice;
import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.RawCommand;
import com.velocitypowered.api.event.EventManager;
import com.velocitypowered.api.event.EventTask;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.player.PlayerChatEvent;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.plugin.Plugin;
import com.velocitypowered.api.plugin.PluginContainer;
import com.velocitypowered.api.plugin.PluginDescription;
import com.velocitypowered.api.plugin.PluginManager;
import com.velocitypowered.api.plugin.annotation.DataDirectory;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.proxy.ServerConnection;
import com.velocitypowered.api.proxy.config.ProxyConfig;
import com.velocitypowered.api.proxy.server.RegisteredServer;
import com.velocitypowered.api.proxy.server.ServerInfo;
import com.velocitypowered.api.scheduler.ScheduledTask;
import com.velocitypowered.api.scheduler.Scheduler;
import com.velocitypowered.api.util.ProxyVersion;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StandInProxy implements ProxyServer, EventManager, PluginManager {

    private final List<Object> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, LoadedPlugin> plugins = new ConcurrentHashMap<>();
    private final Map<String, RawCommand> commands = new ConcurrentHashMap<>();
    private final Map<String, Player> players = new ConcurrentHashMap<>();
    private final Map<String, RegisteredServer> servers = new ConcurrentHashMap<>();
    private final CommandSource console = new CommandSource() {
        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public void sendMessage(Component message) {
            print("console", message);
        }
    };

    // Arguments: the plug-in's jar, its main class, the ids of other plug-ins to report as installed
    public static void main(String[] args) throws Exception {
        var loader = new URLClassLoader(new URL[]{Path.of(args[0]).toUri().toURL()}, StandInProxy.class.getClassLoader());
        start(loader.loadClass(args[1]), Path.of(""), Arrays.copyOfRange(args, 2, args.length))
                .console(new BufferedReader(new InputStreamReader(System.in)));
        System.exit(0);
    }

    // Builds the plug-in as Velocity does, with the data directory plugins/ID under root
    public static StandInProxy start(Class<?> mainClass, Path root, String... otherPluginIds) {
        StandInProxy proxy = new StandInProxy();
        for (String id : otherPluginIds) {
            proxy.plugins.put(id, new LoadedPlugin(id, Optional.empty()));
        }
        Plugin description = mainClass.getAnnotation(Plugin.class);
        Object plugin = Guice.createInjector(binder -> {
            binder.bind(ProxyServer.class).toInstance(proxy);
            binder.bind(Logger.class).toInstance(LoggerFactory.getLogger(description.id()));
            binder.bind(Path.class).annotatedWith(DataDirectory.class).toInstance(root.resolve("plugins").resolve(description.id()));
        }).getInstance(mainClass);
        proxy.plugins.put(description.id(), new LoadedPlugin(plugin, Optional.of(description.version())));
        proxy.register(plugin, plugin);
        proxy.fire(new ProxyInitializeEvent());
        return proxy;
    }

    public void console(BufferedReader input) throws IOException {
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            String[] words = line.split(" ", 3);
            try {
                switch (words[0]) {
                    case "join" -> {
                        String[] server = words[2].split(" ");
                        players.put(words[1], new StandInPlayer(words[1], servers.computeIfAbsent(server[0], name -> () -> new ServerInfo(name)),
                                List.of(server).subList(1, server.length)));
                    }
                    case "chat" -> System.out.println(words[1] + "'s message was "
                            + (fire(new PlayerChatEvent(players.get(words[1]), words[2])).getResult().isAllowed() ? "delivered" : "denied"));
                    case "cmd" -> {
                        String[] command = words[2].split(" ", 2);
                        commands.getOrDefault(command[0], invocation -> invocation.source().sendMessage(Component.text("Unknown command.")))
                                .execute(new Invocation(words[1].equals("console") ? console : players.get(words[1]), command.length > 1 ? command[1] : ""));
                    }
                    default -> System.out.println("Lines: join NAME SERVER [PERMISSION...], chat NAME MESSAGE, cmd NAME|console COMMAND");
                }
            } catch (RuntimeException e) {
                System.out.println("Could not run \"" + line + "\": " + e);
            }
        }
    }

    // Calls the listeners' @Subscribe methods in PostOrder, waiting for each EventTask
    private <E> E fire(E event) {
        List<Map.Entry<Object, Method>> handlers = listeners.stream()
                .flatMap(listener -> Arrays.stream(listener.getClass().getMethods())
                        .filter(method -> method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes()[0].isInstance(event))
                        .map(method -> Map.entry(listener, method)))
                .sorted(Comparator.comparing(handler -> handler.getValue().getAnnotation(Subscribe.class).order()))
                .toList();
        for (var handler : handlers) {
            try {
                if (handler.getValue().invoke(handler.getKey(), event) instanceof EventTask task) {
                    CompletableFuture.runAsync(task.task()).join();
                }
            } catch (Exception e) {
                LoggerFactory.getLogger("proxy").error("Could not pass " + event + " to " + handler.getValue(), e);
            }
        }
        return event;
    }

    private static void print(String name, Component message) {
        System.out.println("[to " + name + "] " + PlainTextComponentSerializer.plainText().serialize(message));
    }

    @Override
    public void register(Object plugin, Object listener) {
        listeners.add(listener);
    }

    @Override
    public void unregisterListener(Object plugin, Object listener) {
        listeners.remove(listener);
    }

    @Override
    public Optional<PluginContainer> getPlugin(String id) {
        return Optional.ofNullable(plugins.get(id));
    }

    @Override
    public Optional<PluginContainer> fromInstance(Object instance) {
        return plugins.values().stream().filter(plugin -> plugin.instance() == instance).findFirst().map(PluginContainer.class::cast);
    }

    @Override
    public EventManager getEventManager() {
        return this;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public CommandManager getCommandManager() {
        return commands::put;
    }

    @Override
    public Scheduler getScheduler() {
        return (plugin, task) -> () -> {
            CompletableFuture.runAsync(task);
            return new ScheduledTask() {};
        };
    }

    @Override
    public Collection<Player> getAllPlayers() {
        return players.values();
    }

    @Override
    public int getPlayerCount() {
        return players.size();
    }

    @Override
    public Collection<RegisteredServer> getAllServers() {
        return servers.values();
    }

    @Override
    public ProxyConfig getConfiguration() {
        // Always online mode here, while Velocity reads it from its config.
        return () -> true;
    }

    @Override
    public ProxyVersion getVersion() {
        // A fixed name and version, unlike Velocity, which reports its own build.
        return new ProxyVersion("Stand-in proxy", "Chat Guardian", "1.0");
    }

    private record LoadedPlugin(Object instance, Optional<String> getVersion) implements PluginContainer, PluginDescription {

        @Override
        public PluginDescription getDescription() {
            return this;
        }

    }

    private record Invocation(CommandSource source, String arguments) implements RawCommand.Invocation {
    }

    private record StandInPlayer(String getUsername, RegisteredServer server, List<String> permissions) implements Player {

        @Override
        public Optional<ServerConnection> getCurrentServer() {
            // Always present here, while in Velocity it is empty until the player has joined a
            // server.
            return Optional.of(() -> server);
        }

        @Override
        public boolean hasPermission(String permission) {
            return permissions.contains(permission);
        }

        @Override
        public void sendMessage(Component message) {
            print(getUsername, message);
        }

    }

}
