/*
 * Parses operator description strings with SnippetParser.chainedParse and checks the snippet's
 * type and details. Strings in neither the braced form nor the colon form yield an empty Optional.
 */
package org.apache.flink.representation;

import java.util.Optional;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J4: operator descriptions parse into snippets, braced form first, then the colon form. */
class SnippetParserTest {

	@Test
	void parsesOperatorDescriptions() {
		// In the colon form, the word before the colon gives the type and the rest after ": "
		// becomes the details.
		PrettySnippet sink = SnippetParser.chainedParse("Sink: Print to Std. Out").get();
		assertTrue(sink.isType(SnippetType.SINK));
		assertEquals("Print to Std. Out", sink.details());

		PrettySnippet source = SnippetParser.chainedParse("Source(Custom Source(x))").get();
		assertTrue(source.isType(SnippetType.SOURCE));
		// Only the outer parentheses are removed, and the inner "(x)" stays in the details.
		assertEquals("Custom Source(x)", source.details());

		assertFalse(sink.isType(SnippetType.SOURCE));
		// "-> map" matches neither form, so the result is empty instead of an exception.
		assertEquals(Optional.empty(), SnippetParser.chainedParse("-> map"));
	}
}
