/*
 * Turns a sentence into one fixed-length vector. A HuggingFace tokenizer and an ONNX Runtime
 * session, both loaded from the "model" folder of the plugin data directory, produce per-token
 * embeddings. calculateEmbedding averages those embeddings over the tokens the attention mask
 * marks valid. Sentence2VecClassifier calls it for configured sentences and for chat messages.
 * ONNX setup errors surface as RuntimeException, and tokenizer loading errors as IOException.
 */
package me.dranovel.chatguardian;

import ai.djl.huggingface.tokenizers.Encoding;
import ai.djl.huggingface.tokenizers.HuggingFaceTokenizer;
import ai.onnxruntime.OnnxTensor;
import ai.onnxruntime.OrtEnvironment;
import ai.onnxruntime.OrtException;
import ai.onnxruntime.OrtSession;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

@Singleton
public class SentenceEmbeddingModel {

    private final ChatGuardianCommon chatGuardianCommon;
    private final HuggingFaceTokenizer tokenizer;
    private final OrtSession session;
    private final OrtEnvironment env;

    @Inject
    public SentenceEmbeddingModel(ChatGuardianCommon chatGuardianCommon) throws IOException {
        this.chatGuardianCommon = chatGuardianCommon;
        // Native libraries are loaded through the context class loader, so use the plugin's while setting up
        var tccl = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
        this.tokenizer = HuggingFaceTokenizer.newInstance(chatGuardianCommon.dataDirectory().resolve("model"));
        env = OrtEnvironment.getEnvironment();
        OrtSession.SessionOptions opts = new OrtSession.SessionOptions();

            this.session = env.createSession(chatGuardianCommon.dataDirectory().resolve("model").resolve("model.onnx").toAbsolutePath().toString(), opts);
        } catch (OrtException e) {
            throw new RuntimeException(e);
        }
        finally {
            // Restores the caller's loader even when loading fails, so the proxy thread is not
            // left with the plugin's loader.
            Thread.currentThread().setContextClassLoader(tccl);
        }
    }

    public FloatVector calculateEmbedding(String sentence) throws OrtException {
        Encoding encode = tokenizer.encode(sentence);
        Map<String, OnnxTensor> inputs = new HashMap<>();
        // The ids are wrapped in a one-row array, giving a batch of one with shape [1, tokens].
        OnnxTensor inputIds = OnnxTensor.createTensor(env, new long[][]{encode.getIds()});
        OnnxTensor attentionMask = OnnxTensor.createTensor(env, new long[][]{encode.getAttentionMask()});
        inputs.put("input_ids", inputIds);
        inputs.put("attention_mask", attentionMask);
        float[][] embeddings;
        // The native inputs and result are closed once the output is copied out.
        try (inputIds; attentionMask; OrtSession.Result results = session.run(inputs)) {
            // Output 0 is read as [batch, tokens, hidden]; taking index 0 leaves
            // embeddings[token][dimension] for the single sentence.
            embeddings = ((float[][][]) results.get(0).getValue())[0];
        }
        long[] mask = encode.getAttentionMask();
        // Mean pooling over the token embeddings that the attention mask marks as valid
        float[] pooled = new float[embeddings[0].length];
        // Example: with mask [1, 1, 0], tokens 0 and 1 are summed and validTokens becomes 2, so
        // each dimension is (e0 + e1) / 2. With no valid tokens the division yields NaN in every
        // dimension.
        int validTokens = 0;
        for (int i = 0; i < mask.length; i++) {
            if (mask[i] == 1) {
                for (int j = 0; j < pooled.length; j++) {
                    pooled[j] += embeddings[i][j];
                }
                validTokens++;
            }
        }
        for (int j = 0; j < pooled.length; j++) {
            pooled[j] /= validTokens;
        }
        return new FloatVector(pooled);
    }

}
