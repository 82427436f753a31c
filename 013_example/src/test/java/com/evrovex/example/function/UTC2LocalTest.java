/*
 * Registers UTC2Local as a Flink SQL function in a batch table environment and runs it over a view
 * of two timestamps. It checks that each result is shifted eight hours forward, and that a direct
 * call with null throws.
 */
package com.evrovex.example.function;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.apache.flink.table.api.EnvironmentSettings;
import org.apache.flink.table.api.TableEnvironment;
import org.apache.flink.types.Row;
import org.apache.flink.util.CloseableIterator;
import org.junit.jupiter.api.Test;

class UTC2LocalTest {

    @Test
    void addsEightHoursInSqlAcrossTheDayBoundary() throws Exception {
        TableEnvironment tEnv = TableEnvironment.create(EnvironmentSettings.inBatchMode());
        tEnv.createTemporarySystemFunction("UTC2Local", UTC2Local.class);
        tEnv.createTemporaryView("events", tEnv.fromValues(
                LocalDateTime.parse("2024-01-01T00:00:00"), LocalDateTime.parse("2024-01-01T20:00:00")).as("ts"));

        List<Object> local = new ArrayList<>();
        try (CloseableIterator<Row> rows = tEnv.executeSql("SELECT UTC2Local(ts) FROM events").collect()) {
            rows.forEachRemaining(row -> local.add(row.getField(0)));
        }
        // 20:00 plus eight hours gives 04:00 on January 2, so the function moves the date as well
        // as the hour.
        assertEquals(List.of(LocalDateTime.parse("2024-01-01T08:00:00"), LocalDateTime.parse("2024-01-02T04:00:00")), local);

        assertThrows(NullPointerException.class, () -> new UTC2Local().eval(null));
    }
}
