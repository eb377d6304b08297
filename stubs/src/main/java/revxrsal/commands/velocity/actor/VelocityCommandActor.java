// Stand-in for lamp.velocity (not served here), handing on to lamp.common.
package revxrsal.commands.velocity.actor;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.proxy.Player;

import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import revxrsal.commands.Lamp;
import revxrsal.commands.command.CommandActor;

public record VelocityCommandActor(CommandSource source, Lamp<?> lamp) implements CommandActor {

    @Override
    public String name() {
        return source instanceof Player player ? player.getUsername() : "CONSOLE";
    }

    @Override
    public UUID uniqueId() {
        // lamp.velocity gives the player's own UUID, and here it comes from the name.
        return UUID.nameUUIDFromBytes(name().getBytes());
    }

    @Override
    public void sendRawMessage(String message) {
        source.sendMessage(Component.text(message));
    }

    @Override
    public void sendRawError(String message) {
        source.sendMessage(Component.text(message, NamedTextColor.RED));
    }

}
