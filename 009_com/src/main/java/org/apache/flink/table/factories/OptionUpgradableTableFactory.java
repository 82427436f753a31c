package org.apache.flink.table.factories;

import java.util.Map;
import java.util.Set;

import org.apache.flink.table.connector.OptionSnapshot;

/**
 * A table factory whose options survive a job upgrade: the platform stores {@link
 * #snapshotOptions} with the job and, when the job is upgraded, asks {@link #migrateOptions} for
 * the options to run with.
 */
public interface OptionUpgradableTableFactory extends Factory {

    /** Options to store with the job. */
    OptionSnapshot snapshotOptions(UpgradeContext upgradeContext) throws CannotSnapshotException;

    /** Options to run with after an upgrade, checked against the stored snapshot. */
    Map<String, String> migrateOptions(UpgradeContext upgradeContext, OptionSnapshot optionSnapshot)
            throws CannotMigrateException;

    /** Keys of the options that must not change across an upgrade. */
    Set<String> notAllowedChangedOptions();

    /** The context of an upgrade: the table as it is declared now. */
    interface UpgradeContext extends DynamicTableFactory.Context {}
}
