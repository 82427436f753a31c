package org.apache.flink.agents.runtime.utils;

/**
 * Ids that come out the same when an action runs again: the prefix (the action task and the kind of
 * call) and a counter, e.g. "t#builtin-chat#0", "t#builtin-chat#1".
 */
public final class DeterministicIdAllocator {
    private final String prefix;
    private long next;

    public DeterministicIdAllocator(String prefix) {
        this.prefix = prefix;
    }

    public String nextSessionId() {
        return prefix + "#" + next++;
    }
}
