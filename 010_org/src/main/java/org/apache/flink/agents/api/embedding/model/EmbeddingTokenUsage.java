/*
 * Immutable pair of token counts for one embedding call, prompt and total, stored exactly as given
 * with no range or consistency checks.
 */
package org.apache.flink.agents.api.embedding.model;

/** Token accounting for an embedding call. */
public class EmbeddingTokenUsage {
    private final long promptTokens;
    private final long totalTokens;

    public EmbeddingTokenUsage(long promptTokens, long totalTokens) {
        this.promptTokens = promptTokens;
        this.totalTokens = totalTokens;
    }

    public long getPromptTokens() {
        return promptTokens;
    }

    public long getTotalTokens() {
        return totalTokens;
    }
}
