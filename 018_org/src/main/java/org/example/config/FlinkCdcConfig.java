/*
 * Holds the job configuration in four sections (source database, MongoDB target, table filter and
 * checkpointing) as mutable beans filled through setters. validateAndApplyDefaults throws for
 * missing required source and target fields. It also fills defaults for the database name, filter
 * strings, checkpoint interval and Debezium properties, so later code reads filter and checkpoint
 * without null checks. The toString methods hide the source password and the credential part of
 * the endpoint.
 */
package org.example.config;

import java.util.HashMap;
import java.util.Map;

public class FlinkCdcConfig {
    private SourceConfig source;
    private TargetConfig target;
    private FilterConfig filter;
    private CheckpointConfig checkpoint;

    // Getters and Setters
    public SourceConfig getSource() {
        return source;
    }
    public void setSource(SourceConfig source) {
        this.source = source;
    }
    public TargetConfig getTarget() {
        return target;
    }
    public void setTarget(TargetConfig target) {
        this.target = target;
    }
    public FilterConfig getFilter() {
        return filter;
    }
    public void setFilter(FilterConfig filter) {
        this.filter = filter;
    }
    public CheckpointConfig getCheckpoint() { return checkpoint; }
    public void setCheckpoint(CheckpointConfig checkpoint) { this.checkpoint = checkpoint; }

    @Override
    public String toString() {
        // Checkpoint settings are not printed; the nested toString methods mask the password and
        // endpoint credentials.
        return "FlinkCdcConfig{" +
                "source=" + source +
                ", target=" + target +
                ", filter=" + filter +
                '}';
    }

    public static class SourceConfig {
        private String hostname;
        private int port;
        private String database;
        private String username;
        private String password;
        /**
         * Whatever the file supplies is replaced by validateAndApplyDefaults; createSource later
         * copies this map into the Debezium properties.
         */
        private Map<String, String> debeziumProperties;

        // Getters and Setters
        public String getHostname() {
            return hostname;
        }
        public void setHostname(String hostname) {
            this.hostname = hostname;
        }
        public int getPort() {
            return port;
        }
        public void setPort(int port) {
            this.port = port;
        }
        public String getDatabase() {
            return database;
        }
        public void setDatabase(String database) {
            this.database = database;
        }
        public String getUsername() {
            return username;
        }
        public void setUsername(String username) {
            this.username = username;
        }
        public String getPassword() {
            return password;
        }
        public void setPassword(String password) {
            this.password = password;
        }
        public Map<String, String> getDebeziumProperties() {
            return debeziumProperties;
        }
        public void setDebeziumProperties(Map<String, String> debeziumProperties) {
            this.debeziumProperties = debeziumProperties;
        }

        /**
         * The password is printed as a fixed '****', never its value, and the Debezium map is left
         * out.
         */
        @Override
        public String toString() {
            return "SourceConfig{" +
                    "hostname='" + hostname + '\'' +
                    ", port=" + port +
                    ", database='" + database + '\'' +
                    ", username='" + username + '\'' +
                    ", password='****'" +
                    '}';
        }
    }

    public static class TargetConfig {
        private String endpoint;

        // Getters and Setters
        public String getEndpoint() {
            return endpoint;
        }
        public void setEndpoint(String endpoint) {
            this.endpoint = endpoint;
        }

        @Override
        public String toString() {
            return "TargetConfig{" +
                    "endpoint=" + (endpoint == null ? null : endpoint.replaceFirst("//[^/@]*@", "//****@")) +
                    '}';
        }
    }

    /**
     * Both fields hold comma-separated table names; at most one may be non-empty, which
     * createMongoDBSink enforces.
     */
    public static class FilterConfig {
        private String whiteTableSet;
        private String blackTableSet;

        // Getters and Setters
        public String getWhiteTableSet() {
            return whiteTableSet;
        }

        public void setWhiteTableSet(String whiteTableSet) {
            this.whiteTableSet = whiteTableSet;
        }

        public String getBlackTableSet() {
            return blackTableSet;
        }

        public void setBlackTableSet(String blackTableSet) {
            this.blackTableSet = blackTableSet;
        }

        @Override
        public String toString() {
            return "FilterConfig{" +
                    "whiteTableSet='" + whiteTableSet + '\'' +
                    ", blackTableSet='" + blackTableSet + '\'' +
                    '}';
        }
    }

    public static class CheckpointConfig {
        /**
         * Milliseconds, as passed to enableCheckpointing; 0 or less is replaced by 3000.
         */
        private long interval;
        public long getInterval() { return interval; }
        public void setInterval(long interval) { this.interval = interval; }
    }

    /**
     * Checks required fields in order and throws IllegalArgumentException at the first failure,
     * then fills defaults. Call it after all setters and before the config is read.
     */
    public void validateAndApplyDefaults() {
        if (source == null) {
            throw new IllegalArgumentException("source config must be provided");
        }
        if (isNullOrEmpty(source.hostname)) {
            throw new IllegalArgumentException("source.hostname must be provided");
        }
        if (source.port <= 0) {
            throw new IllegalArgumentException("source.port must be a positive integer");
        }
        // A blank database is treated like a missing one and gets the default name.
        if (isNullOrEmpty(source.database)) {
            source.setDatabase("polardb_internal_dynamodb");
        }
        if (isNullOrEmpty(source.username)) {
            throw new IllegalArgumentException("source.username must be provided");
        }
        if (isNullOrEmpty(source.password)) {
            throw new IllegalArgumentException("source.password must be provided");
        }

        if (target == null) {
            throw new IllegalArgumentException("target config must be provided");
        }
        // Only null is rejected here, so an empty endpoint passes, unlike the blank-checked source
        // fields.
        if (isNull(target.endpoint)) {
            throw new IllegalArgumentException("target.endpoint must be provided");
        }

        if (filter == null) {
            filter = new FilterConfig();
        }
        // Empty strings let parseTableSet return empty sets without null checks.
        if (filter.getWhiteTableSet() == null) {
            filter.setWhiteTableSet("");
        }
        if (filter.getBlackTableSet() == null) {
            filter.setBlackTableSet("");
        }

        // A missing section and a non-positive interval both end up at 3000 ms.
        if (checkpoint == null) {
            checkpoint = new CheckpointConfig();
            checkpoint.setInterval(3000L);
        } else if (checkpoint.getInterval() <= 0) {
            checkpoint.setInterval(3000L);
        }

        // A new map replaces any Debezium properties loaded from the file, so only these two keys
        // plus the two that createSource adds reach the connector.
        Map<String, String> debeziumProps = new HashMap<>();
        debeziumProps.put("debezium.snapshot.mode", "never");
        debeziumProps.put("heartbeat.interval.ms", "300000");
        source.setDebeziumProperties(debeziumProps);
    }

    /**
     * Whitespace-only strings count as empty, so "  " fails the same checks as null.
     */
    private boolean isNullOrEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private boolean isNull(String s) {
        return s == null;
    }
}
