/*
 * Contract for message classifiers, each returning the matched blocked entry when a message should
 * raise an alert or be deleted. Jackson picks the implementation from the "type" property, either
 * "sentence2vec" or "word2vec".
 */
package me.dranovel.chatguardian;

import java.util.Optional;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = Sentence2VecClassifier.class, name = "sentence2vec"),
        @JsonSubTypes.Type(value = Word2VecClassifier.class, name = "word2vec")
})
public interface Classifier {

    Optional<String> shouldAlert(String message);

    Optional<String> shouldDelete(String message);

}
