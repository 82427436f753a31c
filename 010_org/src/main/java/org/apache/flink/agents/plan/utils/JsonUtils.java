package org.apache.flink.agents.plan.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/** Utility class for JSON operations and validations. */
public final class JsonUtils {

    /**
     * Shared mapper with default settings; the check reflects only what this configuration can
     * serialize.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private JsonUtils() {
        // Prevent instantiation
    }

    /**
     * Checks that an object can be serialized to JSON by serializing it and discarding the result.
     *
     * @param object the object to serialize
     * @throws JsonProcessingException if serialization fails
     */
    public static void checkSerializable(Object object) throws JsonProcessingException {
        MAPPER.writeValueAsString(object);
    }
}
