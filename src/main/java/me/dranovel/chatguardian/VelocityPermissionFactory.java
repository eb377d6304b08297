/*
 * Teaches Lamp to read the Velocity permission annotation on command methods, turning it into a
 * check against the command source's own permissions.
 */
package me.dranovel.chatguardian;

import revxrsal.commands.Lamp;
import revxrsal.commands.annotation.list.AnnotationList;
import revxrsal.commands.command.CommandPermission;
import revxrsal.commands.velocity.actor.VelocityCommandActor;

/**
 * A command with the velocity CommandPermission annotation runs only for a source that has that
 * permission. Without the annotation there is no permission, and the command is open.
 */
public class VelocityPermissionFactory implements CommandPermission.Factory<VelocityCommandActor> {

    @Override
    public CommandPermission<VelocityCommandActor> create(AnnotationList annotations, Lamp<VelocityCommandActor> lamp) {
        // The lambda asks the source each time the check runs, not once when the command is built,
        // so a later change to the source's permissions counts.
        return annotations.map(revxrsal.commands.velocity.annotation.CommandPermission.class,
                permission -> actor -> actor.source().hasPermission(permission.value()));
    }

}
