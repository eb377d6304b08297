/*
 * Adds a reload subcommand under /chatguardian: a source holding chatguardian.reload makes the
 * plugin reload and is told so, and Lamp refuses anyone else before the body runs.
 */
package me.dranovel.chatguardian.command;

import jakarta.inject.Inject;

import me.dranovel.chatguardian.ChatGuardian;

import revxrsal.commands.annotation.Command;
import revxrsal.commands.annotation.Subcommand;
import revxrsal.commands.velocity.actor.VelocityCommandActor;
import revxrsal.commands.velocity.annotation.CommandPermission;

@Command("chatguardian")
public class ChatGuardianCommand {

    @Inject
    private ChatGuardian chatGuardian;

    @Subcommand("reload")
    @CommandPermission("chatguardian.reload")
    public void reload(VelocityCommandActor actor) {
        chatGuardian.reload();
        actor.reply("Chat Guardian's config was reloaded.");
    }

}
