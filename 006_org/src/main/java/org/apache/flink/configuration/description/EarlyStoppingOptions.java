/*
 * Declares one boolean switch, early-stopping.enabled, which stays off unless set to true; its
 * description ties it to a coordinator that takes early-stopping requests from executions.
 */
package org.apache.flink.configuration.description;

import org.apache.flink.configuration.ConfigOption;
import org.apache.flink.configuration.ConfigOptions;

/** Flink early stopping option. */
public class EarlyStoppingOptions {
    public static final ConfigOption<Boolean> EARLY_STOPPING_ENABLED =
            ConfigOptions.key("early-stopping.enabled")
                    .booleanType()
                    .defaultValue(false)
                    .withDescription(
                            "Enables early stopping coordinator that receives requests from executions for early stooping.");
}
