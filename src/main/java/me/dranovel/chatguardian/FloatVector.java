/*
 * Holds one embedding and scores how alike two embeddings are by the cosine of the angle between
 * them.
 */
package me.dranovel.chatguardian;

/**
 * An embedding. cosineSimilarity is the cosine of the angle between two vectors, 1 for the same
 * direction, so a larger value means closer.
 */
public record FloatVector(float[] values) {

    public double cosineSimilarity(FloatVector other) {
        double dot = 0;
        double norm = 0;
        double otherNorm = 0;
        for (int i = 0; i < values.length; i++) {
            dot += values[i] * other.values[i];
            norm += values[i] * values[i];
            otherNorm += other.values[i] * other.values[i];
        }
        // Example: (1,0) against (1,1) gives dot 1 over sqrt(1*2), about 0.707.
        return dot / Math.sqrt(norm * otherNorm);
    }

}
