// Stand-in for Velocity's API (not served here).
package com.velocitypowered.api.event.player;

import com.velocitypowered.api.proxy.Player;

public final class PlayerChatEvent {

    private final Player player;
    private final String message;
    private ChatResult result = new ChatResult(true);

    public PlayerChatEvent(Player player, String message) {
        this.player = player;
        this.message = message;
    }

    public Player getPlayer() {
        return player;
    }

    public String getMessage() {
        return message;
    }

    public ChatResult getResult() {
        return result;
    }

    public void setResult(ChatResult result) {
        this.result = result;
    }

    /**
     * Velocity's ChatResult can also replace the message; this one only allows or denies.
     */
    public record ChatResult(boolean isAllowed) {

        public static ChatResult denied() {
            return new ChatResult(false);
        }

    }

}
