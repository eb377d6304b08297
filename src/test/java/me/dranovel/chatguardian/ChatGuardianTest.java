package me.dranovel.chatguardian;

import com.velocitypowered.proxy.StandInProxy;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ChatGuardianTest {

    private static final PrintStream STANDARD_OUT = System.out;
    private static final String WORD2VEC = """
            [{"type": "word2vec", "blacklist": {"idiot": 0.7, "dumb": 1.0}, "whitelist": ["idiots"], "equality": "EXACT"}]""";
    private static final String SENTENCE2VEC = """
            [{"type": "sentence2vec", "alert": {"you are so dumb": 0.7}, "delete": {"you are so dumb": 0.9}}]""";

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private StandInProxy proxy;
    private Path data;

    @TempDir
    Path root;

    // alice chats on lobby; bob (notify) is on survival, carol (notify) and dave (alwaysnotify) on lobby
    private void start(String config, String... otherPlugins) throws IOException {
        // There is a new folder on every call, so a test that starts twice gets a clean data
        // directory the second time.
        Path proxyRoot = Files.createTempDirectory(root, "proxy");
        data = Files.createDirectories(proxyRoot.resolve("plugins/chatguardian"));
        // null leaves config.json absent so that the plugin writes its own default.
        if (config != null) Files.writeString(data.resolve("config.json"), config);
        Files.writeString(data.resolve("result.txt"), "idiot 1,0\nidiots 1,0.1\nmoron 1,1\ndumb 0,1\ndumbo 0,2\n");
        // The relative path resolves against the working directory, so target/model must exist
        // under the directory the tests run from.
        Files.createSymbolicLink(data.resolve("model"), Path.of("target/model").toAbsolutePath());
        System.setOut(new PrintStream(out, true));
        proxy = StandInProxy.start(ChatGuardian.class, proxyRoot, otherPlugins);
        type("join alice lobby", "join bob survival chatguardian.notify", "join carol lobby chatguardian.notify",
                "join dave lobby chatguardian.alwaysnotify");
    }

    private String type(String... lines) throws IOException {
        // Cleared first so that the result holds only what these lines printed.
        out.reset();
        proxy.console(new BufferedReader(new StringReader(String.join("\n", lines))));
        return out.toString();
    }

    @AfterEach
    void restoreStandardOut() {
        System.setOut(STANDARD_OUT);
    }

    @Test
    void startWritesDefaultConfigAndRegistersMetricsAndCommand() throws IOException {
        start(null);
        assertEquals("[]\n", Files.readString(data.resolve("config.json")));
        assertTrue(Files.exists(data.resolveSibling("bStats/config.txt")));
        assertEquals("[to console] Chat Guardian's config was reloaded.\n", type("cmd console chatguardian reload"));
    }

    @Test
    void moderationAlertsNotifyOnOtherServersAndAlwaysNotify() throws IOException {
        start(WORD2VEC);
        String alerts = type("chat alice <b> idiot");
        // The <b> comes back as typed, so tags in chat are escaped rather than rendered.
        assertTrue(alerts.contains("[to bob] [Chat Guardian] ALERT alice on lobby: <b> idiot matched idiot\n"), alerts);
        // carol has notify but shares alice's server and gets nothing, dave's alwaysnotify reaches
        // him there anyway, and the sender gets no copy.
        assertTrue(alerts.contains("[to dave]") && !alerts.contains("[to carol]") && !alerts.contains("[to alice]"), alerts);
        assertEquals("alice's message was delivered\n", type("chat alice hello there"));
    }

    @Test
    void word2vecExpandsAboveThresholdWithWhitelistFirstAndAccentsFolded() throws IOException {
        start(WORD2VEC);
        assertTrue(type("chat alice moron").contains("[to bob] [Chat Guardian] ALERT alice on lobby: moron matched moron"));
        // Idiót still counts as idiot, so case and accents are folded before EXACT compares.
        assertTrue(type("chat alice Idiót").contains("matched idiot"));
        assertTrue(type("chat alice dumb").contains("matched dumb"));
        // idiots is whitelisted and dumbo does not qualify, so both are delivered with no alert.
        assertEquals("alice's message was delivered\nalice's message was delivered\n", type("chat alice dumbo", "chat alice idiots"));
    }

    @Test
    void sentence2vecAlertsAndDeletesAboveTheirThresholds() throws IOException {
        start(SENTENCE2VEC, "signedvelocity");
        assertTrue(type("chat alice you are stupid").contains("ALERT alice on lobby: you are stupid matched you are so dumb"));
        // This sentence clears both thresholds, and only DELETE is reported.
        assertTrue(type("chat alice you are so dumb").contains("DELETE alice on lobby: you are so dumb matched you are so dumb"));
        assertEquals("alice's message was delivered\n", type("chat alice i love this server"));
    }

    @Test
    void deleteDeniesOnlyWhereSignedVelocityIsInstalled() throws IOException {
        start(SENTENCE2VEC, "signedvelocity");
        assertTrue(type("chat alice you are so dumb").endsWith("alice's message was denied\n"));
        // This is a second start without signedvelocity, and the same match no longer stops the
        // message.
        start(SENTENCE2VEC);
        assertTrue(type("chat alice you are so dumb").endsWith("alice's message was delivered\n"));
    }

    @Test
    void reloadReplacesTheRulesOnlyForThoseWithThePermission() throws IOException {
        start(WORD2VEC);
        // Drops idiot from the blacklist on disk; the running rules stay as they were until a
        // reload.
        Files.writeString(data.resolve("config.json"), WORD2VEC.replace("\"idiot\": 0.7, ", ""));
        // alice lacks chatguardian.reload, so her reload is refused.
        assertTrue(type("cmd alice chatguardian reload", "chat alice idiot").contains("You do not have permission"));
        assertTrue(type("cmd console chatguardian reload", "chat alice idiot").endsWith("reloaded.\nalice's message was delivered\n"));
        // A count of one guards against the old rules still alerting next to the new ones.
        assertEquals(1, type("chat alice dumb").lines().filter(line -> line.startsWith("[to bob]")).count());
    }

}
