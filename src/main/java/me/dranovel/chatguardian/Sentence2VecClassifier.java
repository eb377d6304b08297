/*
 * Classifies messages by comparing a sentence embedding of each message with embeddings of
 * configured alert and delete sentences. Jackson fills the sentence-to-threshold maps; the alert
 * map is read from "blacklist" or its alias "alert". The injected initialize then embeds every
 * configured sentence once. classify embeds the message, reusing a small LRU cache, and returns
 * the first configured sentence whose cosine similarity exceeds its threshold. initialize must run
 * before any classification, since the model and embedding lists are only set up there.
 */
package me.dranovel.chatguardian;

import ai.onnxruntime.OrtException;

import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.util.LRUMap;

public class Sentence2VecClassifier implements Classifier {

    @JsonProperty("blacklist")
    @JsonAlias("alert")
    private Map<String, Double> alertSentences = new ConcurrentHashMap<>();

    @JsonProperty("delete")
    private Map<String, Double> deleteSentences = new ConcurrentHashMap<>();

    @JsonIgnore private final List<BlockedSentenceMetadata> alertEmbeddings = new ArrayList<>();
    @JsonIgnore private final List<BlockedSentenceMetadata> deleteEmbeddings = new ArrayList<>();

    /**
     * Holds at most 20 messages, so shouldAlert and shouldDelete on the same message share one
     * model run.
     */
    @JsonIgnore private final LRUMap<String, FloatVector> embeddingCache = new LRUMap<>(20, 20);

    @JsonIgnore
    private SentenceEmbeddingModel embeddingModel;

    @Inject
    public void initialize(SentenceEmbeddingModel embeddingModel) {
        this.embeddingModel = embeddingModel;
        try {
            for (var sentenceAndThreshold : alertSentences.entrySet()) {
                String sentence = sentenceAndThreshold.getKey();
                double threshold = sentenceAndThreshold.getValue();
                alertEmbeddings.add(new BlockedSentenceMetadata(sentence,
                        embeddingModel.calculateEmbedding(sentence), threshold));
            }
            for (var sentenceAndThreshold : deleteSentences.entrySet()) {
                String sentence = sentenceAndThreshold.getKey();
                double threshold = sentenceAndThreshold.getValue();
                deleteEmbeddings.add(new BlockedSentenceMetadata(sentence,
                        embeddingModel.calculateEmbedding(sentence), threshold));
            }
        } catch (OrtException e) {
            // ONNX failures are rethrown unchecked, which aborts the injection.
            throw new RuntimeException(e);
        }
        // After this only the embedding lists are read; the raw sentence maps are released.
        this.alertSentences = null;
        this.deleteSentences = null;
    }

    @Override
    public Optional<String> shouldAlert(String message) {
        return classify(message, this.alertEmbeddings);
    }

    @Override
    public Optional<String> shouldDelete(String message) {
        return classify(message, this.deleteEmbeddings);
    }

    public Optional<String> classify(String message, List<BlockedSentenceMetadata> embeddings) {
        try {
            FloatVector embedding = embeddingCache.get(message);
            if (embedding == null) {
                embedding = embeddingModel.calculateEmbedding(message);
                embeddingCache.put(message, embedding);
            }
            for (var blockedEmbedding : embeddings) {
                // The comparison is strict: with threshold 0.8, a similarity of exactly 0.8 does
                // not match. The first match in list order wins, and that order follows the map's
                // iteration.
                if (embedding.cosineSimilarity(blockedEmbedding.embedding()) > blockedEmbedding.threshold()) {
                    return Optional.of(blockedEmbedding.sentence());
                }
            }
        } catch (OrtException e) {
            throw new RuntimeException(e);
        }
        return Optional.empty();
    }

    private record BlockedSentenceMetadata(String sentence, FloatVector embedding, double threshold) {}

}
