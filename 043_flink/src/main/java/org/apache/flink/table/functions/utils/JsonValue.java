package org.apache.flink.table.functions.utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;
import org.apache.flink.shaded.jackson2.com.fasterxml.jackson.databind.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Used for JSON_VAL Operator for caching parsed JsonPath entities in incoming json after each
 * consumeJson operation
 */
public class JsonValue implements Serializable {
    private Logger logger = LoggerFactory.getLogger(getClass());

    private DocumentContext documentContext = null;
    private final Map<String, JsonPath> staticPaths = new HashMap<>();
    private final ObjectMapper objectMapper = new ObjectMapper();
    /**
     * When this flag is set, getValue returns "" for every path and ignores documentContext.
     */
    private boolean jsonIsEmpty = false;

    /**
     * Parse json and set for further work. An empty json marks the input as empty; if parsing
     * fails, documentContext is set to null.
     *
     * @param json simple json string
     */
    public void consumeJson(String json) {
        // Empty input only sets the flag. documentContext keeps whatever the previous row left in
        // it, but the flag hides it.
        if (json.isEmpty()) {
            jsonIsEmpty = true;
            return;
        }

        try {
            documentContext = JsonPath.parse(json);
        } catch (Exception e) {
            if (logger.isDebugEnabled()) {
                logger.debug(
                        "JSON_VAL: Parse json was failed, all values from this field will be null.",
                        e);
            }
            // The previous document is dropped, so this row yields null and not values from an
            // earlier row.
            documentContext = null;
        }

        // The flag is reset after each non-empty row, so one empty row does not make later rows
        // return "".
        jsonIsEmpty = false;
    }

    /** Sets documentContext to null and jsonIsEmpty attr to false. Should be used with caution. */
    public void consumeEmptyJson() {
        documentContext = null;
        jsonIsEmpty = false;
    }

    /**
     * Pre-register static JsonPath strings into cache; if the path can't be compiled, writes to
     * log.
     *
     * @param jsonPath json path expression
     */
    public void registerStaticPath(String jsonPath) {
        // The first registration of a path string wins. A path that fails to compile is not
        // cached, so each call to getValue compiles it again and fails again.
        if (!staticPaths.containsKey(jsonPath)) {
            try {
                JsonPath path = JsonPath.compile(jsonPath);
                staticPaths.put(jsonPath, path);
            } catch (Exception e) {
                if (logger.isDebugEnabled()) {
                    logger.debug("JSON_VAL: static path is not correct '" + jsonPath + "'.", e);
                }
            }
        }
    }

    /**
     * Get field value based on path. If there is static path, will try get it from cache, else
     * compile this path and try parse
     *
     * <p>
     * if json was empty returns an empty string; if json parse was failed returns null;
     * </p>
     *
     * <p>
     * if not success return null; else return string value (if object, then make string by object
     * mapper)
     * </p>
     *
     * @param jsonPath Json path expression
     * @return null if can't parse, and string value if success
     */
    public String getValue(String jsonPath) {
        if (jsonIsEmpty) {
            return "";
        }

        // A null path gives "" when the input was empty, because the empty check runs first, and
        // null otherwise.
        if (documentContext == null || jsonPath == null) {
            return null;
        }

        try {
            Object obj;
            JsonPath path;
            if (staticPaths.containsKey(jsonPath)) {
                path = staticPaths.get(jsonPath);
            } else {
                path = JsonPath.compile(jsonPath);
            }
            if (path == null) {
                return null;
            }

            obj = documentContext.read(path);
            // Strings come back unquoted. Other values are written as JSON text, for example 5
            // becomes "5", a map becomes {"a":1}, and a JSON null becomes "null".
            return obj instanceof String ? (String) obj : objectMapper.writeValueAsString(obj);
        } catch (Exception e) {
            if (logger.isDebugEnabled()) {
                logger.debug("JSON_VAL: Parse error, will return null.", e);
            }
            return null;
        }
    }
}
