package com.alibaba.ververica.connectors.common.table;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.flink.table.factories.CannotMigrateException;

/** Checks table options across a job upgrade. */
public class TableUpgradeUtils {

    /**
     * Returns the current options when every fixed key has the same value in the snapshot and in
     * the current options (or is absent from both); else throws.
     */
    public static Map<String, String> checkAndMigrateOptions(
            Set<String> notAllowedChangedKeys, Map<String, String> snapshotOptions,
            Map<String, String> currentOptions) throws CannotMigrateException {
        for (String key : notAllowedChangedKeys) {
            String before = snapshotOptions.get(key);
            String now = currentOptions.get(key);
            if (!Objects.equals(before, now)) {
                throw new CannotMigrateException(String.format(
                        "Option '%s' can not be changed across an upgrade: it was %s and is now %s.",
                        key, before, now));
            }
        }
        return currentOptions;
    }

    private TableUpgradeUtils() {}
}
