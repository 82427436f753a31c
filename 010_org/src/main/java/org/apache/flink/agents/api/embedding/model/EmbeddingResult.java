package org.apache.flink.agents.api.embedding.model;

import javax.annotation.Nullable;

/**
 * Embeddings produced by an embedding model, with optional token usage.
 *
 * @param <T> the type holding the embeddings
 */
public class EmbeddingResult<T> {
    private final T embeddings;
    @Nullable private final EmbeddingTokenUsage tokenUsage;

    /**
     * Both values are stored as given. Embeddings get no null check, and tokenUsage may be null.
     */
    public EmbeddingResult(T embeddings, @Nullable EmbeddingTokenUsage tokenUsage) {
        this.embeddings = embeddings;
        this.tokenUsage = tokenUsage;
    }

    public T getEmbeddings() {
        return embeddings;
    }

    @Nullable
    public EmbeddingTokenUsage getTokenUsage() {
        return tokenUsage;
    }
}
