/*
 * Parses a string into a PrettySnippet with a regular expression compiled once at construction.
 * Group 1 of the first match becomes the type and group 2 the details, so the pattern needs at
 * least two groups. No match yields an empty Optional.
 */
package org.apache.flink.representation;

import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.flink.annotation.Internal;

@Internal
public class SnippetCommonParser implements SnippetParser {
	private final Pattern pattern;

	public SnippetCommonParser(String regexp) {
		Objects.requireNonNull(regexp);
		pattern = Pattern.compile(regexp);
	}

	@Override
	public Optional<PrettySnippet> parse(String string) {
		Objects.requireNonNull(string);
		final Matcher matcher = getPattern().matcher(string);
		if (!matcher.find()) {
			return Optional.empty();
		}
		return Optional.of(PrettySnippet.of(matcher.group(1), matcher.group(2)));
	}

	protected Pattern getPattern() {
		return pattern;
	}
}
