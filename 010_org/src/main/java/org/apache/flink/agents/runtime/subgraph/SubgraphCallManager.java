/*
 * Tracks in-flight graph calls by invocation id for one runtime context and rejects duplicate ids.
 * Calls are cancelled when their record finishes or when the whole registry is cleared.
 */
package org.apache.flink.agents.runtime.subgraph;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;

/** Registry of in-flight internal graph calls owned by one runtime context. */
public final class SubgraphCallManager {

    private final Map<String, SubgraphInvocation<?>> calls = new HashMap<>();

    public void register(SubgraphInvocation<?> invocation) {
        // putIfAbsent keeps the first registration. A second call with the same id throws and
        // leaves the original in place.
        if (calls.putIfAbsent(invocation.getId(), invocation) != null) {
            throw new IllegalStateException("Duplicate subgraph call: " + invocation.getId());
        }
    }

    public SubgraphInvocation<?> get(String id) {
        // Fails fast with a NullPointerException naming the id, whereas find returns null instead.
        return Objects.requireNonNull(calls.get(id), "Missing subgraph call: " + id);
    }

    public @Nullable SubgraphInvocation<?> find(String id) {
        return calls.get(id);
    }

    public void remove(String id) {
        calls.remove(id);
    }

    public void finishRecord(Object key) {
        // Removes every call whose key equals the finished record's key, with two null keys
        // counting as equal. Only calls that are not yet done are cancelled.
        calls.values()
                .removeIf(
                        call -> {
                            if (!Objects.equals(key, call.getKey())) {
                                return false;
                            }
                            if (!call.isDone()) {
                                call.cancel();
                            }
                            return true;
                        });
    }

    public void clear() {
        // Every call is cancelled, whether done or not, before the map is emptied.
        calls.values().forEach(SubgraphInvocation::cancel);
        calls.clear();
    }
}
