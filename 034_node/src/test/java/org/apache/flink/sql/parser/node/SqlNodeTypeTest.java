/*
 * Pins the SqlNodeType constants: their count, names and ordinals must match the twelve names
 * listed, in that order, and valueOf must be case-sensitive.
 */
package org.apache.flink.sql.parser.node;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

/** J1: the node-type constants by position and by name. */
class SqlNodeTypeTest {

    @Test
    void constantsKeepTheirOrderAndNames() {
        List<String> names = List.of("SOURCE", "SINK", "DIM", "SELECT", "FILTER", "GROUP", "JOIN", "UNION",
                "TOPN", "CEP", "UDTF", "OTHER");
        SqlNodeType[] values = SqlNodeType.values();
        assertEquals(names.size(), values.length);
        for (int i = 0; i < names.size(); i++) {
            assertEquals(names.get(i), values[i].name());
            assertEquals(values[i], SqlNodeType.valueOf(names.get(i)));
            // Ordinals are compared too, so inserting or reordering a constant fails here.
            assertEquals(i, values[i].ordinal());
        }
        // Lower-case names are rejected, because Enum.valueOf matches names exactly.
        assertThrows(IllegalArgumentException.class, () -> SqlNodeType.valueOf("join"));
    }
}
