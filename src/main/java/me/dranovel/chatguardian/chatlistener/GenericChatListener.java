/*
 * Turns config.json into a list of classifiers once, at construction, and then judges each chat
 * message against them. listen walks the severities from DELETE down to ALERT and, within each,
 * the classifiers in config order, stopping at the first match. It sends one alert line and
 * returns that severity, or NONE when nothing matches. What happens to the message itself is left
 * to the caller.
 */
package me.dranovel.chatguardian.chatlistener;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Injector;

import jakarta.inject.Inject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import me.dranovel.chatguardian.ChatGuardianCommon;
import me.dranovel.chatguardian.Classifier;

import net.kyori.adventure.text.minimessage.MiniMessage;

/**
 * Not a singleton: each ChatListener gets its own, so a reload reads config.json again. The config
 * is a JSON array of classifiers. A first start writes the default shipped in the jar.
 */
public class GenericChatListener {

    private final List<Classifier> classifiers;

    @Inject
    public GenericChatListener(ChatGuardianCommon chatGuardian, Injector injector) throws IOException {
        Path config = chatGuardian.dataDirectory().resolve("config.json");
        // Only a missing file is replaced; an existing one is read as it is, and a parse error
        // fails construction with an IOException.
        if (Files.notExists(config)) {
            // The data directory may not exist yet on a first start.
            Files.createDirectories(config.getParent());
            try (InputStream defaultConfig = GenericChatListener.class.getResourceAsStream("/config.json")) {
                Files.copy(defaultConfig, config);
            }
        }
        classifiers = new ObjectMapper().readValue(config.toFile(), new TypeReference<List<Classifier>>() {});
        // Jackson builds the classifiers without Guice, so their injected members are filled here,
        // after parsing and before any listen call.
        classifiers.forEach(injector::injectMembers);
    }

    /**
     * A delete match from any classifier wins over an alert match. On a match, alert gets one
     * MiniMessage line, with the player's text escaped so that it shows as typed.
     */
    public ModerationResult listen(String username, String message, Consumer<String> alert, String serverName) {
        MiniMessage miniMessage = MiniMessage.miniMessage();
        // Severity is the outer loop: if the first classifier can only alert and the second
        // deletes, the result is DELETE from the second, even though the first matched earlier in
        // the list.
        for (ModerationResult result : List.of(ModerationResult.DELETE, ModerationResult.ALERT)) {
            for (Classifier classifier : classifiers) {
                Optional<String> match = result == ModerationResult.DELETE ? classifier.shouldDelete(message) : classifier.shouldAlert(message);
                if (match.isPresent()) {
                    alert.accept("<red>[Chat Guardian] " + result + "</red> " + miniMessage.escapeTags(username) + " on "
                            + miniMessage.escapeTags(serverName) + ": <gray>" + miniMessage.escapeTags(message)
                            + "</gray> matched <yellow>" + miniMessage.escapeTags(match.get()) + "</yellow>");
                    // Later classifiers are not asked once one has matched, so at most one alert
                    // line goes out per message.
                    return result;
                }
            }
        }
        return ModerationResult.NONE;
    }

    public enum ModerationResult {
        NONE, ALERT, DELETE
    }

}
