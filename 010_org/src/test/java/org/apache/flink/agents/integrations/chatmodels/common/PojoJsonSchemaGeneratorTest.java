/*
 * Checks the Draft 2020-12 JSON Schema generated for a nested POJO: the schema header, the
 * required fields, how enums are rendered, and whether the class graph reaches given types.
 */
package org.apache.flink.agents.integrations.chatmodels.common;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.node.ObjectNode;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Optional;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J7: Draft 2020-12 schemas of a nested POJO for structured chat output. */
class PojoJsonSchemaGeneratorTest {

    enum Severity {
        @JsonProperty("low")
        LOW,
        @JsonProperty("high")
        HIGH
    }

    /**
     * An enum with a single constant is rendered as const rather than as a one-element enum list.
     */
    enum Only {
        ONE
    }

    static class Finding {
        public String title;
        public Severity severity;
        public Only kind;
    }

    static class Review {
        public String summary;
        public List<Finding> findings;
        public Optional<String> note;
    }

    @Test
    void nestedPojoGivesDraft202012Schema() {
        ObjectNode schema = PojoJsonSchemaGenerator.generate(Review.class);

        assertEquals("https://json-schema.org/draft/2020-12/schema", schema.get("$schema").asText());
        // generate leaves the Optional note field out of required, so only two names appear.
        assertEquals("[\"summary\",\"findings\"]", schema.get("required").toString());
        ObjectNode finding = (ObjectNode) schema.at("/properties/findings/items");
        assertEquals("object", finding.get("type").asText());
        assertEquals(
                "{\"type\":\"string\",\"enum\":[\"low\",\"high\"]}",
                finding.at("/properties/severity").toString());
        assertEquals(
                "{\"type\":\"string\",\"const\":\"ONE\"}", finding.at("/properties/kind").toString());

        // generateAllRequired also lists note, which gives three required names.
        assertEquals(3, PojoJsonSchemaGenerator.generateAllRequired(Review.class).get("required").size());
        // reachesAny follows list element types and nested fields, so it finds Finding and the
        // Severity enum inside it; Number appears nowhere in the graph.
        assertTrue(PojoJsonSchemaGenerator.reachesAny(Review.class, List.of(Finding.class)));
        assertTrue(PojoJsonSchemaGenerator.reachesAny(Review.class, List.of(Severity.class)));
        assertFalse(PojoJsonSchemaGenerator.reachesAny(Review.class, List.of(Number.class)));
    }
}
