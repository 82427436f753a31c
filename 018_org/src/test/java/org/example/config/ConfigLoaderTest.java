/*
 * Writes YAML text to a temporary file, loads it with ConfigLoader and checks
 * validateAndApplyDefaults. The tests cover which fields get defaults, which missing fields are
 * refused and with which message, and that a missing file fails naming its path.
 */
package org.example.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The YAML settings: loading, defaults and rejections of validateAndApplyDefaults. */
class ConfigLoaderTest {
    @TempDir
    Path dir;

    /**
     * Each call overwrites the same file in the test's temporary directory.
     */
    FlinkCdcConfig load(String yaml) throws Exception {
        Path file = dir.resolve("application.yaml");
        Files.writeString(file, yaml);
        return ConfigLoader.load(file.toString());
    }

    @Test
    void loadsYamlAndAppliesDefaults() throws Exception {
        // The database is unset and the interval is 0, so both get defaults. The given
        // debeziumProperties hold a: b, but the expected map below has no a entry, so they are
        // replaced, not merged.
        FlinkCdcConfig config = load("source:\n  hostname: db\n  port: 3306\n  username: u\n  password: p\n"
                + "  debeziumProperties:\n    a: b\ntarget:\n  endpoint: mongodb://m\ncheckpoint:\n  interval: 0\n");
        config.validateAndApplyDefaults();
        assertEquals("db:3306", config.getSource().getHostname() + ":" + config.getSource().getPort());
        assertEquals("polardb_internal_dynamodb", config.getSource().getDatabase());
        // An interval of 0 becomes 3000 ms.
        assertEquals(3000L, config.getCheckpoint().getInterval());
        // Both filter sets end as empty strings, not null; two nulls would concatenate to
        // "nullnull".
        assertEquals("", config.getFilter().getWhiteTableSet() + config.getFilter().getBlackTableSet());
        assertEquals(Map.of("debezium.snapshot.mode", "never", "heartbeat.interval.ms", "300000"),
                config.getSource().getDebeziumProperties());
    }

    @Test
    void rejectsMissingFileAndMissingRequiredFields() throws Exception {
        IllegalStateException missing = assertThrows(IllegalStateException.class, () -> ConfigLoader.load("/no/such/app.yaml"));
        assertTrue(missing.getMessage().contains("/no/such/app.yaml"));
        // Source complete and target empty, so the missing endpoint is the only fault.
        FlinkCdcConfig noEndpoint = load("source:\n  hostname: db\n  port: 3306\n  username: u\n  password: p\ntarget: {}\n");
        assertEquals("target.endpoint must be provided",
                assertThrows(IllegalArgumentException.class, noEndpoint::validateAndApplyDefaults).getMessage());
        // Port and target are both missing, yet the port message is the one reported, so the port
        // is checked before the endpoint.
        FlinkCdcConfig noPort = load("source:\n  hostname: db\n  username: u\n  password: p\n");
        assertEquals("source.port must be a positive integer",
                assertThrows(IllegalArgumentException.class, noPort::validateAndApplyDefaults).getMessage());
    }
}
