package com.huawei.flink.connector.jdbc.gaussdb.utils;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.sql.SQLException;
import java.sql.Statement;

import org.postgresql.copy.CopyManager;
import org.postgresql.core.BaseConnection;
import org.slf4j.Logger;

/**
 * Static helpers for running SQL and COPY statements over a PostgreSQL-protocol connection and for
 * escaping text values.
 */
public class GaussDBUtil {
    /**
     *
     * This method doubles every backslash in the string.
     * @param str input data
     * @return escaped result
     */
    public static String escapeJava(String str) {
        if (str == null) {
            return null;
        }
        try {
            // Twice the length covers the worst case, where every character is a backslash.
            StringWriter writer = new StringWriter(str.length() * 2);
            escapeJavaStyleString(writer, str);
            return writer.toString();
        } catch (IOException ioe) {
            // this should never ever happen while writing to a StringWriter
            ioe.printStackTrace();
            // Callers get null on failure, the same as for null input.
            return null;
        }
    }

    private static void escapeJavaStyleString(Writer out, String str)
            throws IOException {
        if (out == null) {
            throw new IllegalArgumentException("The Writer must not be null");
        }
        if (str == null) {
            return;
        }

        int sz;
        sz = str.length();
        for (int i = 0;i < sz;i++) {
            char ch = str.charAt(i);

            switch (ch) {
                // Each backslash becomes two, e.g. a\b becomes a\\b; all other characters pass
                // through unchanged.
                case '\\' :
                    out.write('\\');
                    out.write('\\');
                    break;
                default :
                    out.write(ch);
                    break;
            }
        }
    }

    /**
     * executing SQL statement
     * @param connection connection for execuation
     * @param sql executed SQL statement
     * @param log log for output
     * @throws SQLException when the statement fails
     */
    public static void executeSql(BaseConnection connection, String sql, Logger log) throws SQLException {
        try {
            long startTime = System.currentTimeMillis();
            // try-with-resources closes the statement even when execute throws.
            try (Statement stmt = connection.createStatement()) {
                stmt.execute(sql);
            }
            long endTime = System.currentTimeMillis();
            // Duration is logged only for statements that succeed.
            log.debug("[Execute SQL duration] " + "threadId:" + Thread.currentThread().getId() + " statement: " + sql + " duration: " + (endTime-startTime) + "ms.");
        } catch (SQLException e) {
            // The failure log carries the driver message rather than the SQL text; the exception
            // is rethrown unchanged.
            log.warn("[Execute SQL failed] " + "statement: " + e.getMessage());
            throw e;
        }
    }

    /**
     * this method assigns the copyBuffer to the Reader, and use copy command to insert the copyBuffer values into data table
     * @param connection connection for execuation
     * @param copySQL "copy table_name from stdin"
     * @param copyBuffer StringBuilder, combining the insert values
     * @param log log for output
     * @return the number of inserted rows
     */
    public static long executeCopyIn(BaseConnection connection, String copySQL, StringBuilder copyBuffer, Logger log) throws SQLException, IOException{
        // Every path either returns copyIn's row count or throws; an IOException propagates
        // without being logged.
        long result = -1;
        try {
            long startTime = System.currentTimeMillis();
            CopyManager copyManager = new CopyManager(connection);
            // The whole buffer is turned into one String before streaming, so memory use grows
            // with the batch size.
            StringReader reader = new StringReader(copyBuffer.toString());
            result = copyManager.copyIn(copySQL, reader);
            reader.close();
            long endTime = System.currentTimeMillis();
            log.debug("[Execute SQL duration] " + "threadId:" + Thread.currentThread().getId() + " statement: " + copySQL + " duration: " + (endTime-startTime) + "ms.");
            return result;
        } catch (SQLException e) {
            log.warn("[Execute SQL failed]: " + e.getMessage());
            throw e;
        }
    }

    /**
     * Doubles every occurrence of the quote character in the raw row value.
     * @param rowValue row value
     * @param quoteChar the quote character to escape
     * @return transfered row value
     */
    public static String escapeQuote(String rowValue, char quoteChar) {
        // A null rowValue throws NullPointerException. With quoteChar '"', a"b becomes a""b.
        StringBuilder valueBuilder = new StringBuilder();
        for (char c : rowValue.toCharArray()) {
            valueBuilder.append(c);
            if (c == quoteChar) {
                valueBuilder.append(quoteChar);
            }
        }
        return valueBuilder.toString();
    }
}
