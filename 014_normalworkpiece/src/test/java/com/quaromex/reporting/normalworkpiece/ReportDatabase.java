/*
 * Prepares and reads back the report database for the task tests. reset takes the database name
 * from the last path segment of jdbc.url, connects to the URL before it, creates the database,
 * drops each table the DDL resource names and then runs each CREATE TABLE statement from it. rows
 * reads a table back as one ordered string to compare with expected text. Both connect with
 * jdbc.user and jdbc.password from application.properties.
 */
package com.quaromex.reporting.normalworkpiece;

import com.quaromex.reporting.commons.utils.PropertiesUtils;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The report database that application.properties names: made anew from the part's DDL file, and read back. */
final class ReportDatabase {
    private static final Properties PROP = PropertiesUtils.readFile("application.properties");

    private ReportDatabase() {
    }

    /** Creates the database when missing and every report table afresh (empty). */
    static void reset() throws Exception {
        String url = PROP.getProperty("jdbc.url");
        // For a URL ending in /reports the database is reports and the connection goes to the part
        // up to and including that slash.
        String database = url.substring(url.lastIndexOf('/') + 1);
        String ddl;
        // The DDL file must be on the test classpath; without it in is null and reset fails on
        // readAllBytes.
        try (InputStream in = ReportDatabase.class.getClassLoader().getResourceAsStream("normalworkpiece-report-tables.sql")) {
            ddl = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        try (Connection connection = connect(url.substring(0, url.lastIndexOf('/') + 1));
             Statement statement = connection.createStatement()) {
            statement.execute("CREATE DATABASE IF NOT EXISTS " + database);
            statement.execute("USE " + database);
            // Dropping every named table first makes a rerun start from empty tables with the
            // columns the DDL file now defines; the group captures the word after each CREATE
            // TABLE.
            Matcher table = Pattern.compile("CREATE TABLE (\\w+)").matcher(ddl);
            while (table.find()) {
                statement.execute("DROP TABLE IF EXISTS " + table.group(1));
            }
            // Splitting on semicolons expects none inside a statement; pieces without CREATE
            // TABLE, such as the blank text after the last semicolon, are skipped.
            for (String create : ddl.split(";")) {
                if (create.contains("CREATE TABLE")) {
                    statement.execute(create);
                }
            }
        }
    }

    /** The columns asked for of every row of a report table, sorted: "a,b;a,b;". */
    static String rows(String table, String columns) throws Exception {
        StringBuilder out = new StringBuilder();
        // Ordering by the same columns read makes the string independent of insertion order.
        try (Connection connection = connect(PROP.getProperty("jdbc.url"));
             Statement statement = connection.createStatement();
             ResultSet rs = statement.executeQuery("SELECT " + columns + " FROM " + table + " ORDER BY " + columns)) {
            int n = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                for (int i = 1; i <= n; i++) {
                    // Values are joined as text with commas and each row ends with a semicolon,
                    // e.g. 6,P1,2024123009,2; and SQL NULL appears as null.
                    out.append(i > 1 ? "," : "").append(rs.getString(i));
                }
                out.append(';');
            }
        }
        return out.toString();
    }

    private static Connection connect(String url) throws Exception {
        return DriverManager.getConnection(url, PROP.getProperty("jdbc.user"), PROP.getProperty("jdbc.password"));
    }
}
