/*
 * Plugs ClickHouse into the JDBC connector's factory lookup: a URL beginning with
 * ClickHouseConstants.URL_START gets a new ClickHouseDialect on each call, and asking for a
 * catalog always throws.
 */
package com.huawei.flink.connector.jdbc.clickhouse;

import org.apache.flink.connector.jdbc.core.database.JdbcFactory;
import org.apache.flink.connector.jdbc.core.database.catalog.JdbcCatalog;
import org.apache.flink.connector.jdbc.core.database.dialect.JdbcDialect;

/**
 * Gives the JDBC connector the ClickHouse dialect for {@code jdbc:clickhouse:} URLs.
 */
public class ClickHouseFactory implements JdbcFactory {
    @Override
    public boolean acceptsURL(String url) {
        // The prefix check is case-sensitive, and a null URL throws NullPointerException.
        return url.startsWith(ClickHouseConstants.URL_START);
    }

    @Override
    public JdbcDialect createDialect() {
        return new ClickHouseDialect();
    }

    @Override
    public JdbcCatalog createCatalog(
            ClassLoader classLoader, String catalogName, String defaultDatabase, String username, String pwd,
            String baseUrl) {
        throw new UnsupportedOperationException("The ClickHouse dialect has no catalog.");
    }
}
