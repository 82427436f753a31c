/*
 * Wraps Flink's generic JDBC table factory so that sources and sinks are built only after the
 * configured URL is checked for the ClickHouse JDBC scheme; everything else is delegated
 * unchanged.
 */
package com.huawei.flink.connector.jdbc.clickhouse;

import org.apache.flink.configuration.ReadableConfig;
import org.apache.flink.connector.jdbc.core.table.JdbcConnectorOptions;
import org.apache.flink.connector.jdbc.core.table.JdbcDynamicTableFactory;
import org.apache.flink.table.connector.sink.DynamicTableSink;
import org.apache.flink.table.connector.source.DynamicTableSource;
import org.apache.flink.table.factories.DynamicTableFactory;
import org.apache.flink.table.factories.FactoryUtil;
import org.apache.flink.util.Preconditions;

public class ClickHouseTableFactory extends JdbcDynamicTableFactory {
    /**
     * Tables select this factory with 'connector' = 'clickhouse_old' in their WITH options.
     */
    public static final String IDENTIFIER = "clickhouse_old";

    @Override
    public DynamicTableSource createDynamicTableSource(DynamicTableFactory.Context context) {
        // The URL check runs before the parent builds the source, so a wrong URL fails when the
        // table is created.
        checkUrl(context);
        return super.createDynamicTableSource(context);
    }

    @Override
    public DynamicTableSink createDynamicTableSink(DynamicTableFactory.Context context) {
        checkUrl(context);
        return super.createDynamicTableSink(context);
    }

    @Override
    public String factoryIdentifier() {
        return IDENTIFIER;
    }

    private void checkUrl(DynamicTableFactory.Context context) {
        FactoryUtil.TableFactoryHelper helper = FactoryUtil.createTableFactoryHelper(this, context);
        ReadableConfig config = helper.getOptions();
        String url = config.get(JdbcConnectorOptions.URL);
        Preconditions.checkArgument(
                url.startsWith(ClickHouseConstants.URL_START),
                "URL for ClickHouse must start with 'jdbc:clickhouse:'.");
    }
}
