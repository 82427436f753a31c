package org.apache.flink.agents.api.decision;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Checks and conversions of JSON values in decision requests and results. Each failure is an
 * IllegalArgumentException naming the value's label, such as "legend[2]".
 */
public final class DecisionJson {
    private DecisionJson() {}

    /** A JSON number (not a boolean) as a double. */
    public static double number(@Nullable Object value, String label) {
        if (!(value instanceof Number)) {
            throw new IllegalArgumentException(label + " must be a number");
        }
        return ((Number) value).doubleValue();
    }

    @Nullable
    public static Double optionalNumber(@Nullable Object value, String label) {
        return value == null ? null : number(value, label);
    }

    public static void requireProbability(double value, String label) {
        if (!(value >= 0 && value <= 1)) {
            throw new IllegalArgumentException(label + " must be a probability in [0, 1]");
        }
    }

    public static String string(@Nullable Object value, String label) {
        if (!(value instanceof String)) {
            throw new IllegalArgumentException(label + " must be a string");
        }
        return (String) value;
    }

    @Nullable
    public static String optionalString(@Nullable Object value, String label) {
        return value == null ? null : string(value, label);
    }

    /** An integer score index; equal numbers such as 2, 2L and 2.0 give the same index. */
    public static int index(@Nullable Object key) {
        try {
            return integral(key, "score index").intValueExact();
        } catch (ArithmeticException e) {
            throw new IllegalArgumentException("score index must be an integer: " + key);
        }
    }

    /** A JSON object key read as a score index, e.g. "2". */
    public static int indexKey(String key) {
        try {
            return index(new BigDecimal(key));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("score index must be an integer: " + key);
        }
    }

    /** A nonnegative check is left to the caller; fractions and non-numbers are rejected here. */
    @Nullable
    public static Long optionalTokenCount(@Nullable Object value, String label) {
        if (value == null) {
            return null;
        }
        try {
            return integral(value, label).longValueExact();
        } catch (ArithmeticException e) {
            throw new IllegalArgumentException(label + " must be an integer");
        }
    }

    /**
     * Deep copy of a JSON value: null, string, boolean, finite number, list, and maps
     * with string keys. Anything else is rejected under the label of the place it stands.
     */
    @Nullable
    public static Object copy(@Nullable Object value, String label) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            if (!Double.isFinite(((Number) value).doubleValue())) {
                throw new IllegalArgumentException(label + " must be a finite number");
            }
            return value;
        }
        if (value instanceof Map) {
            Map<String, Object> copy = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                String key = string(entry.getKey(), label + " key");
                copy.put(key, copy(entry.getValue(), label + "." + key));
            }
            return copy;
        }
        if (value instanceof List) {
            List<?> items = (List<?>) value;
            List<Object> copy = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                copy.add(copy(items.get(i), label + "[" + i + "]"));
            }
            return copy;
        }
        throw new IllegalArgumentException(label + " must be a JSON value");
    }

    private static BigDecimal integral(@Nullable Object value, String label) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof BigInteger) {
            return new BigDecimal((BigInteger) value);
        }
        if (value instanceof Double || value instanceof Float) {
            double number = ((Number) value).doubleValue();
            if (Double.isFinite(number)) {
                return BigDecimal.valueOf(number);
            }
        } else if (value instanceof Number) {
            return BigDecimal.valueOf(((Number) value).longValue());
        }
        throw new IllegalArgumentException(label + " must be an integer");
    }
}
