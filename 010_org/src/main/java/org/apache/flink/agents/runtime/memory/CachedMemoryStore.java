package org.apache.flink.agents.runtime.memory;

import java.util.Map;

import javax.annotation.Nullable;

/** A memory store: values by key in the map it is given, which others holding the map share. */
public class CachedMemoryStore {
    private final Map<String, Object> values;

    public CachedMemoryStore(Map<String, Object> values) {
        this.values = values;
    }

    @Nullable
    public Object get(String key) {
        return values.get(key);
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }
}
