/*
 * Word-level classifier that expands a configured blacklist using word embeddings read from
 * result.txt in the data directory. The Jackson creator does all loading and expansion, and it
 * reads the data directory through ChatGuardian.getInstance because injected fields are not yet
 * set while the constructor runs. shouldAlert strips accents, lowercases and splits the message on
 * spaces. Each token is checked against the whitelist and then through Equality against every
 * expanded entry, and the first matching blacklisted word is returned. shouldDelete always returns
 * empty.
 */
package me.dranovel.chatguardian;

import jakarta.inject.Inject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.Normalizer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import me.dranovel.chatguardian.equality.Equality;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class Word2VecClassifier implements Classifier {

    @JsonIgnore
    @Inject
    private ChatGuardianCommon chatGuardian;

    @JsonIgnore
    private final Set<String> expandedSemanticBlacklist = new HashSet<>();

    @JsonIgnore
    private final Set<String> whitelist = new HashSet<>();

    @JsonIgnore
    private Equality equality;

    @JsonCreator
    public Word2VecClassifier(@JsonProperty("blacklist")Map<String, Double> blacklist,
                              @JsonProperty("whitelist")List<String> whitelist,
                              @JsonProperty("equality")Equality equality,
                              @JsonProperty("type")String type) {
        this.equality = equality;
        this.type = type;
        // A missing "whitelist" or "blacklist" property reaches the constructor as null, and the
        // following calls then throw.
        this.whitelist.addAll(whitelist);

        Map<String, FloatVector> tokenToEmbedding;
        try {
            tokenToEmbedding = loadEmbeddings();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        // Every word close enough to a blacklisted word is blacklisted too
        for (var blacklistEntry : blacklist.entrySet()) {
            FloatVector blacklistedEmbedding = tokenToEmbedding.get(blacklistEntry.getKey());
            // A configured word absent from result.txt is still blocked, but only as itself.
            expandedSemanticBlacklist.add(blacklistEntry.getKey());
            if (blacklistedEmbedding == null) continue;
            for (var wordEntryToTest : tokenToEmbedding.entrySet()) {
                // Example: with threshold 0.7, a vocabulary word at similarity 0.75 is added and
                // one at 0.7 is not. Each blacklisted word is compared with the whole vocabulary.
                if (wordEntryToTest.getValue().cosineSimilarity(blacklistedEmbedding) > blacklistEntry.getValue()) {
                    expandedSemanticBlacklist.add(wordEntryToTest.getKey());
                }
            }
        }
    }

    public Set<String> getExpandedSemanticBlacklist() {
        return this.expandedSemanticBlacklist;
    }

    private static String removeAccents(String input) {
        String normalized = Normalizer.normalize(input, Normalizer.Form.NFD);
        // NFD splits "é" into "e" plus a combining mark, so removing non-ASCII leaves "e". Other
        // non-ASCII characters, such as emoji, vanish entirely.
        return normalized.replaceAll("[^\\p{ASCII}]", "");
    }

    @JsonIgnore
    private String type;


    @Override
    public Optional<String> shouldAlert(String message) {
        message = removeAccents(message);
        message = message.toLowerCase();
        // Splits on single spaces only, so punctuation stays attached ("word!" is one token) and
        // doubled spaces give empty tokens.
        String[] split = message.split(" ");
        // Each token is paired with its match, and the matched blacklisted word of the first
        // flagged token is returned.
        return Arrays.stream(split)
                .map(token -> new ClassifyReason(classifyToken(token), token))
                .filter(it -> it.semanticBanned().isPresent())
                .findFirst()
                .flatMap(it -> it.semanticBanned());
    }

    @Override
    public Optional<String> shouldDelete(String message) {
        return Optional.empty();
    }

    private Map<String, FloatVector> loadEmbeddings() throws IOException {
        Map<String, FloatVector> tokenToEmbedding = new ConcurrentHashMap<>();

        // The lines are parsed in parallel, which is why a ConcurrentHashMap collects them. If a
        // word appears twice, which of its vectors is kept depends on thread timing.
        try (BufferedReader is = new BufferedReader(new FileReader(new File(ChatGuardian.getInstance().dataDirectory().toFile(), "result.txt")))) {

            // Each line is a word, a space, then its comma-separated vector components
            is.lines().parallel().map(line -> line.split(" "))
                    .forEach(split -> {
                        String key = split[0];
                        // A line without a space has no split[1] and throws, which aborts loading.
                        String[] vector = split[1].split(",");
                        float[] embedding = new float[vector.length];
                        for (int i = 0; i < vector.length; i++) {
                            embedding[i] = Float.parseFloat(vector[i]);
                        }
                        tokenToEmbedding.put(key, new FloatVector(embedding));
                    });
        }
        return tokenToEmbedding;
    }

    public record ClassifyReason(Optional<String> semanticBanned, String firstBannedToken) {}

    private Optional<String> classifyToken(String token) {
        // Whitelist entries match only the exact lowercased, accent-stripped token.
        if (whitelist.contains(token)) return Optional.empty();
        for (String bannedWord : expandedSemanticBlacklist) {
            // Arguments are passed as the blacklisted word first and the message token second.
            if (equality.compare(bannedWord, token)) {
                return Optional.of(bannedWord);
            }
        }
        return Optional.empty();
    }
}
