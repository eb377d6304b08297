// Stand-in for lamp.velocity (not served here), handing on to lamp.common.
package revxrsal.commands.velocity;

import com.velocitypowered.api.proxy.ProxyServer;

import revxrsal.commands.Lamp;
import revxrsal.commands.velocity.actor.VelocityCommandActor;

public final class VelocityLamp {

    public static Lamp.Builder<VelocityCommandActor> builder(Object plugin, ProxyServer server) {
        // Ignores plugin and server, unlike lamp.velocity.
        return Lamp.builder();
    }

}
