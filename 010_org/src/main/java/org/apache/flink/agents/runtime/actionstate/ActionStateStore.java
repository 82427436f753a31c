package org.apache.flink.agents.runtime.actionstate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.apache.flink.agents.api.Event;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The action states of a runtime, in the map it is given (shared by the runtimes that are given the
 * same map), indexed by round so that a lookup drops states a changed input or run made stale.
 */
public final class ActionStateStore {
    private static final Logger LOG = LoggerFactory.getLogger(ActionStateStore.class);

    private final ActionStateCache cache;

    public ActionStateStore() {
        this(new HashMap<>());
    }

    public ActionStateStore(Map<String, ActionState> states) {
        this.cache = ActionStateCache.wrap(states);
    }

    /** The state of this key for a task on this event, or null; stale states are dropped first. */
    @Nullable
    public ActionState lookup(String key, Event event) {
        return cache.lookup(key, event, ActionStateStore::dropped);
    }

    public void put(String key, ActionState state) {
        cache.put(key, state);
    }

    public void remove(String key) {
        cache.remove(key);
    }

    /** Stores a state restored from elsewhere as the last of its identity. */
    public void replay(String key, ActionState state) {
        cache.replay(key, state, ActionStateStore::dropped);
    }

    /** Keys of the identity's rounds up to and including the sequence. */
    public List<String> keysThrough(String identity, long sequence) {
        return cache.keysThrough(identity, sequence);
    }

    public List<String> keysInReplayOrder() {
        return cache.keysInReplayOrder();
    }

    private static void dropped(String key) {
        LOG.debug("Dropped stale action state {}", key);
    }
}
