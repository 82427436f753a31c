/*
 * Holds one sensory and one short-term cached memory store, so every context given the same scope
 * sees the same two store instances through the getters.
 */
package org.apache.flink.agents.runtime.memory;

/** Scope-owned memory stores shared by runtime contexts in that scope. */
public final class MemoryScope {
    private final CachedMemoryStore sensoryMemStore;
    private final CachedMemoryStore shortTermMemStore;

    public MemoryScope(
            CachedMemoryStore sensoryMemStore, CachedMemoryStore shortTermMemStore) {
        this.sensoryMemStore = sensoryMemStore;
        this.shortTermMemStore = shortTermMemStore;
    }

    /**
     * Each call builds two new IsolatedCachedMemoryStore instances, so scopes made this way never
     * share stores.
     */
    public static MemoryScope isolated() {
        return new MemoryScope(
                new IsolatedCachedMemoryStore(), new IsolatedCachedMemoryStore());
    }

    public CachedMemoryStore getSensoryMemStore() {
        return sensoryMemStore;
    }

    public CachedMemoryStore getShortTermMemStore() {
        return shortTermMemStore;
    }
}
