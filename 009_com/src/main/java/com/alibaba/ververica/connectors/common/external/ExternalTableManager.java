package com.alibaba.ververica.connectors.common.external;

import java.util.Map;

import org.apache.flink.table.catalog.ResolvedCatalogTable;

/**
 * Creates and drops the external table behind a catalog table of one connector. Managers are
 * found with {@link java.util.ServiceLoader} under this interface and picked by {@link
 * #identifier()}, the connector's 'connector' value.
 */
public interface ExternalTableManager {

    String identifier();

    /** Creates the external table that the options of the catalog table name. */
    ExternalTableSpec create(ResolvedCatalogTable resolvedCatalogTable);

    /** Drops the external table of the spec; the properties say where it lives. */
    void drop(ExternalTableSpec tableSpec, Map<String, String> properties);
}
