/*
 * Declares the table options shared by the connectors. Each key is the lowercased form of its
 * camel-case name, such as "exitafterfinish".
 */
package com.alibaba.ververica.connectors.common.table;

import org.apache.flink.configuration.ConfigOption;

import static org.apache.flink.configuration.ConfigOptions.key;

/** Table options shared by the connectors. */
public class VervericaTableOptions {

    /** "stream" or "batch": the kind of job the table runs in. */
    public static final ConfigOption<String> BLINK_ENVIRONMENT_TYPE_KEY =
            key("blinkEnvironmentType".toLowerCase())
                    .stringType()
                    .defaultValue("stream")
                    .withDescription("The kind of job the table runs in: 'stream' or 'batch'.");

    /**
     * This is off by default, so a streaming source keeps running after it has read its data
     * unless the option is set.
     */
    public static final ConfigOption<Boolean> OPTIONAL_EXIT_AFTER_FINISH =
            key("exitAfterFinish".toLowerCase())
                    .booleanType()
                    .defaultValue(false)
                    .withDescription("Whether a streaming source finishes once it has read all data.");

    /**
     * This is off by default, and the value is only passed along, with no behaviour of its own
     * here.
     */
    public static final ConfigOption<Boolean> USE_NEW_API =
            key("useNewApi".toLowerCase())
                    .booleanType()
                    .defaultValue(false)
                    .withDescription("Whether the source uses the new Source API (FLIP-27).");

    /**
     * This class only holds constants.
     */
    private VervericaTableOptions() {}
}
