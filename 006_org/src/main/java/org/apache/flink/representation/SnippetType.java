/*
 * Lists snippet kinds; toString returns the display name rather than the constant name, and
 * PrettySnippet.isType compares against that name. toStringWithColon appends a colon and a space,
 * so SINK gives "Sink: ".
 */
package org.apache.flink.representation;

import org.apache.flink.annotation.Internal;

/** Types of Snippet. */
@Internal
public enum SnippetType {

    SOURCE("Source"),
    CONVERSION("Conversion"),
    SINK("Sink"),

    SELECT("select"),
    FILTER("filter"),
    JOIN("join"),
    GROUP_BY("groupBy"),
    WINDOW("window"),
    SIDDHI_APP_RUNTIME("SiddhiAppRuntime"),
    SIDDHI_OUTPUT("SiddhiOutput");

    private final String name;

    SnippetType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public String toStringWithColon() {
        return this + ": ";
    }
}
