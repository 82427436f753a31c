package org.apache.flink.representation;

import java.io.Serializable;

import org.apache.flink.annotation.Internal;

/** Represents a snippet that is designed to be pretty printed as:

 <p><code>
 PrettyName: Details
 </code>
 */
@Internal
public interface PrettySnippet extends Serializable {

    /**
     * Both strings are stored exactly as given, with no checks.
     */
    static PrettySnippet of(String type, String details) {
        return new PrettySnippetImpl(type, details);
    }

    /**
     * The enum's display name is stored, so of(SnippetType.SINK, d) and of("Sink", d) give equal
     * types.
     */
    static PrettySnippet of(SnippetType type, String details) {
        return PrettySnippet.of(type.toString(), details);
    }

    /** <p><code>
     * [PrettyName:] Details
     * </code>
     *
     * @return a pretty name of the type of the operation.
     */
    String type();

    /** Returns a string description of details of the operation. */
    String details();

    /**
     * This is a case-sensitive match of type() against the display name. It throws if type() is
     * null.
     */
    default boolean isType(SnippetType snippetType) {
        return type().equals(snippetType.toString());
    }
}
