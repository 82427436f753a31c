/*
 * Builds the text of connector error messages from caller-supplied names and values, through the
 * one shared INST instance.
 */
package com.alibaba.ververica.connectors.common.errorcode;

/** Messages of the connector errors. */
public class ConnectorErrors {

    /**
     * There is a single shared instance because the constructor is private.
     */
    public static final ConnectorErrors INST = new ConnectorErrors();

    public String onlySupportedCacheStrategyError(String connector, String supportedStrategies) {
        // The first placeholder gets the connector name and the second gets the strategies, as
        // given.
        return String.format("%s only supports the cache strategy %s.", connector, supportedStrategies);
    }

    public String odpsTableExceedMaxRowCountError(String table, String partitions, String maxRowCount) {
        // The row limit comes in as a string and is inserted verbatim.
        return String.format(
                "ODPS table %s (partitions %s) has more rows than the limit %s; raise 'maxRowCount' to load it.",
                table, partitions, maxRowCount);
    }

    private ConnectorErrors() {}
}
