// Stand-in for lamp.velocity (not served here), handing on to lamp.common.
package revxrsal.commands.velocity;

import com.velocitypowered.api.proxy.ProxyServer;

import revxrsal.commands.LampVisitor;
import revxrsal.commands.velocity.actor.VelocityCommandActor;

public final class VelocityVisitors {

    /**
     * Registers each root command with the proxy's command manager, which hands the typed line to
     * Lamp. There is no Brigadier tree.
     */
    public static LampVisitor<VelocityCommandActor> brigadier(ProxyServer server) {
        return lamp -> lamp.registry().commands().stream().map(command -> command.firstNode().name()).distinct()
                .forEach(name -> server.getCommandManager().register(name, invocation -> lamp.dispatch(
                        new VelocityCommandActor(invocation.source(), lamp), (name + " " + invocation.arguments()).trim())));
    }

}
