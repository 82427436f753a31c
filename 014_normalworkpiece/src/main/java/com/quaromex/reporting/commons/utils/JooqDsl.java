package com.quaromex.reporting.commons.utils;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.util.Properties;

import org.jooq.DSLContext;
import org.jooq.SQLDialect;

/**
 * The one jOOQ context of the report sinks, on a connection pool to the database that application.properties names
 * (jdbc.url, jdbc.user, jdbc.password). The pool is opened when the class first loads, so a database that cannot be
 * reached fails the first sink that writes.
 */
public final class JooqDsl {

    public static final DSLContext DSL;

    static {
        Properties prop = PropertiesUtils.readFile("application.properties");
        HikariConfig config = new HikariConfig();
        config.setJdbcUrl(prop.getProperty("jdbc.url"));
        config.setUsername(prop.getProperty("jdbc.user"));
        config.setPassword(prop.getProperty("jdbc.password"));
        DSL = org.jooq.impl.DSL.using(new HikariDataSource(config), SQLDialect.MYSQL);
    }

    private JooqDsl() {
    }
}
