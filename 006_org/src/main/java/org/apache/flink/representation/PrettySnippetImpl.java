/*
 * Package-private holder of an immutable type and details pair, so code outside the package gets
 * instances through PrettySnippet.of.
 */
package org.apache.flink.representation;

import org.apache.flink.annotation.Internal;

/**
 * Implementation of {@link PrettySnippet}.
 */
@Internal
final class PrettySnippetImpl implements PrettySnippet {
	private final String type;
	private final String details;

	PrettySnippetImpl(String type, String details) {
		this.type = type;
		this.details = details;
	}

	@Override
	public String type() {
		return type;
	}

	@Override
	public String details() {
		return details;
	}

	@Override
	public String toString() {
		// For example, type Sink and details x print as PrettySnippet{type='Sink', details='x'}.
		final StringBuilder sb = new StringBuilder("PrettySnippet{");
		sb.append("type='").append(type()).append('\'');
		sb.append(", details='").append(details()).append('\'');
		sb.append('}');
		return sb.toString();
	}
}
