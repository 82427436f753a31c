/*
 * Runs one JsonValue through several documents. Paths are registered once, each consumeJson call
 * replaces the current document, and getValue reads a path from it. Nested objects come back as
 * JSON text and array elements by index. Missing paths and bad path syntax give null, and empty,
 * malformed and "empty JSON" input each behave as asserted.
 */
package org.apache.flink.table.functions.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/** J1: JSON text and path in, value out. */
class JsonValueTest {

    @Test
    void valuesOfNestedEmptyAndMalformedJson() {
        JsonValue jsonValue = new JsonValue();
        jsonValue.registerStaticPath("$.a.b");
        // A malformed path is accepted at registration; reading it later gives null.
        jsonValue.registerStaticPath("not a path [");

        jsonValue.consumeJson("{\"a\":{\"b\":\"x\",\"c\":[1,2]}}");
        assertEquals("x", jsonValue.getValue("$.a.b"));
        // Neither this path nor "$.a.c[1]" was registered, yet both resolve. An object value comes
        // back as compact JSON text.
        assertEquals("{\"b\":\"x\",\"c\":[1,2]}", jsonValue.getValue("$.a"));
        // Indexes start at zero, so c[1] is the second element, 2, returned as text.
        assertEquals("2", jsonValue.getValue("$.a.c[1]"));
        assertNull(jsonValue.getValue("$.missing"));
        assertNull(jsonValue.getValue("not a path ["));

        // Empty text gives an empty string for a registered path, not null.
        jsonValue.consumeJson("");
        assertEquals("", jsonValue.getValue("$.a.b"));
        // A malformed row forgets the previous document.
        jsonValue.consumeJson("{\"a\":");
        assertNull(jsonValue.getValue("$.a.b"));
        // Unlike consumeJson(""), this gives null.
        jsonValue.consumeEmptyJson();
        assertNull(jsonValue.getValue("$.a.b"));
    }
}
