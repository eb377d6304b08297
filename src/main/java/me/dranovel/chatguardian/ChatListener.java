/*
 * Routes each player chat message to GenericChatListener on an async event task. It passes the
 * player name, the message, the server name and a callback that sends MiniMessage-formatted text
 * to the players chosen by isStaffMember. On a DELETE result the chat is denied only when
 * signedvelocity is loaded; otherwise a warning is logged. The fields are filled by member
 * injection in ChatGuardian.reload.
 */
package me.dranovel.chatguardian;

import com.velocitypowered.api.event.EventTask;
import com.velocitypowered.api.event.PostOrder;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.player.PlayerChatEvent;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;

import jakarta.inject.Inject;

import me.dranovel.chatguardian.chatlistener.GenericChatListener;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.slf4j.Logger;

public class ChatListener {

    @Inject
    private Logger logger;

    @Inject
    private ProxyServer proxyServer;

    @Inject
    private GenericChatListener genericChatListener;

    @Subscribe(order = PostOrder.EARLY)
    public EventTask onPlayerChat(PlayerChatEvent event) {
        // Read before the async task starts; orElseThrow throws if the player has no current
        // server.
        String serverName = event.getPlayer().getCurrentServer().orElseThrow().getServer().getServerInfo().getName();
        // Velocity waits for the returned task before passing the event on, so a denied result set
        // inside it still takes effect.
        return EventTask.async(() -> {
            GenericChatListener.ModerationResult result = genericChatListener.listen(event.getPlayer().getUsername(), event.getMessage(), (message -> proxyServer.getAllPlayers().stream().filter(player -> isStaffMember(player, serverName)).forEach((player -> player.sendMessage(MiniMessage.miniMessage().deserialize(message)))))
            , serverName);
            if (result == GenericChatListener.ModerationResult.DELETE) {
                if (proxyServer.getPluginManager().getPlugin("signedvelocity").isPresent()) {
                    event.setResult(PlayerChatEvent.ChatResult.denied());
                }
                else {
                    logger.warn("Chat Message was marked as to delete, but SignedVelocity is not installed, so we cannot delete messages.");
                }
            }
        });
    }

    // Notified staff are those on another server than the message's, or anyone with the always-notify permission
    public boolean isStaffMember(Player player, String serverName) {
        // Because && binds tighter than ||, alwaysnotify alone is enough, while notify needs a
        // different server: a notify-only player on "lobby" gets nothing for a "lobby" message.
        return player.hasPermission("chatguardian.notify") && player.getCurrentServer().isPresent() && !player.getCurrentServer().orElseThrow().getServer().getServerInfo().getName().equals(serverName) || player.hasPermission("chatguardian.alwaysnotify");
    }

}
