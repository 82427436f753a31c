package org.apache.flink.agents.plan.actions;

/** Helpers of the built-in actions. */
public final class Utils {
    private Utils() {}

    /**
     * Async execution suspends the action while the call runs, which needs the JVM's
     * continuations (Java 21 and later); elsewhere calls run synchronously.
     */
    public static boolean supportAsync() {
        return Runtime.version().feature() >= 21;
    }
}
