package org.apache.flink.agents.runtime.actionstate;

import java.util.List;

/**
 * Action-state keys: "{action}|{sequence}|{input fingerprint}|{occurrence}|{identity}", the
 * sequence being the record's number within its key, the occurrence the action's run within the
 * record and the identity the record key (which may hold "|").
 */
public final class ActionStateUtil {
    private static final String SEPARATOR = "|";

    private ActionStateUtil() {}

    public static String generateKey(
            String action,
            long sequence,
            String inputFingerprint,
            int occurrence,
            String identity) {
        return String.join(
                SEPARATOR,
                action,
                Long.toString(sequence),
                inputFingerprint,
                Integer.toString(occurrence),
                identity);
    }

    /** The five fields; a key with fewer fails. */
    public static List<String> parseKey(String key) {
        String[] fields = key.split("\\|", 5);
        if (fields.length < 5) {
            throw new IllegalArgumentException("Not an action-state key: " + key);
        }
        return List.of(fields);
    }
}
