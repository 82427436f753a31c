/*
 * Declares snippet parsing and two ready parsers, BRACED for Name(details) and COLON for Name:
 * details. chainedParse tries BRACED first, so Sink(a: b) gives type Sink and details a: b.
 */
package org.apache.flink.representation;

import java.util.Optional;

import org.apache.flink.annotation.Internal;

@Internal
public interface SnippetParser {

    SnippetParser BRACED = new SnippetCommonParser("^(\\w+)\\((.+)\\)");
    SnippetParser COLON = new SnippetCommonParser("^(\\w+):\\s*(.+)");

    static Optional<PrettySnippet> chainedParse(String string) {
        Optional<PrettySnippet> braced = BRACED.parse(string);
        if (braced.isPresent()) {
            return braced;
        } else {
            return COLON.parse(string);
        }
    }

    Optional<PrettySnippet> parse(String string);
}
