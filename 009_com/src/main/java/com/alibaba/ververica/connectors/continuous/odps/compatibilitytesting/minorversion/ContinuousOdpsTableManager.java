/*
 * Creates and drops ODPS external tables for the continuous-odps connector. Both create and drop
 * lower-case the option keys first, build an Odps client from them, and hand the work to
 * OdpsExternalUtils. The class keeps no state between calls, so each call opens its own client
 * from the options it is given.
 */
package com.alibaba.ververica.connectors.continuous.odps.compatibilitytesting.minorversion;

import com.alibaba.ververica.connectors.common.external.ExternalTableManager;
import com.alibaba.ververica.connectors.common.external.ExternalTableSpec;
import com.alibaba.ververica.connectors.odps.OdpsConf;
import com.alibaba.ververica.connectors.odps.OdpsOptions;
import com.alibaba.ververica.connectors.odps.util.OdpsExternalUtils;
import com.alibaba.ververica.connectors.odps.util.OdpsUtils;

import java.util.Map;

import org.apache.flink.shaded.odps.com.aliyun.odps.Odps;
import org.apache.flink.table.catalog.ResolvedCatalogTable;

/** Table manager for Continuous-ODPS. */
public class ContinuousOdpsTableManager implements ExternalTableManager {
    private static final String IDENTIFIER = "continuous-odps";

    @Override
    public String identifier() {
        return IDENTIFIER;
    }

    @Override
    public ExternalTableSpec create(ResolvedCatalogTable resolvedCatalogTable) {
        // Keys are lower-cased so createOdps can look them up by the option keys however the user
        // spelled them.
        Map<String, String> options =
                OdpsExternalUtils.optionsToLowerCase(resolvedCatalogTable.getOptions());
        Odps odps = createOdps(options);
        return ExternalTableSpec.of(
                OdpsExternalUtils.createExternalTable(
                        odps, resolvedCatalogTable.getResolvedSchema(), options, true));
    }

    /**
     * The table to remove is taken from the spec's path; the properties only supply the connection
     * settings.
     */
    @Override
    public void drop(ExternalTableSpec tableSpec, Map<String, String> properties) {
        Map<String, String> options = OdpsExternalUtils.optionsToLowerCase(properties);
        Odps odps = createOdps(options);
        OdpsExternalUtils.dropExternalTable(odps, tableSpec.getExternalTablePath());
    }

    /**
     * Any option missing from the map is passed as null, and the last constructor argument is
     * always null here.
     */
    private Odps createOdps(Map<String, String> options) {
        OdpsConf odpsConf =
                new OdpsConf(
                        options.get(OdpsOptions.ACCESS_ID.key()),
                        options.get(OdpsOptions.ACCESS_KEY.key()),
                        options.get(OdpsOptions.END_POINT.key()),
                        options.get(OdpsOptions.PROJECT_NAME.key()),
                        options.get(OdpsOptions.SCHEMA_NAME.key()),
                        options.get(OdpsOptions.TUNNEL_END_POINT.key()),
                        null);
        return OdpsUtils.initOdps(odpsConf);
    }
}
