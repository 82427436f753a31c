package org.apache.flink.agents.runtime.memory;

import java.util.HashMap;

/** A memory store of its own, shared with no other store: a sub-agent call's memory. */
public final class IsolatedCachedMemoryStore extends CachedMemoryStore {
    public IsolatedCachedMemoryStore() {
        super(new HashMap<>());
    }
}
