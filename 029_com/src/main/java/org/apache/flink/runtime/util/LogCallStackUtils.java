package org.apache.flink.runtime.util;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Formats a call stack for a log line.
 */
public class LogCallStackUtils {
    public static String logCallStack(StackTraceElement[] stackTrace) {
        return Arrays.stream(stackTrace).map(e -> "\tat " + e).collect(Collectors.joining("\n"));
    }
}
