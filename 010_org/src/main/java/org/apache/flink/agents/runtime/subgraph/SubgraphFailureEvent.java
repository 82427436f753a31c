/*
 * Records a child action's failure as an event holding only the failure's class name and message.
 * The event can be rebuilt from JSON and turned back into an exception.
 */
package org.apache.flink.agents.runtime.subgraph;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;
import java.util.UUID;

import org.apache.flink.agents.api.Event;

/** Captured failure of a child action, carrying the error type and message. */
public final class SubgraphFailureEvent extends Event {
    public static final String EVENT_TYPE = "_internal_subgraph_failure";
    private static final String ERROR_TYPE = "error_type";
    private static final String MESSAGE = "message";

    public SubgraphFailureEvent(Throwable failure) {
        super(EVENT_TYPE);
        setAttr(ERROR_TYPE, failure.getClass().getName());
        // A failure without a message stores null, which asException renders as "null".
        setAttr(MESSAGE, failure.getMessage());
    }

    @JsonCreator
    public SubgraphFailureEvent(
            @JsonProperty("id") UUID id,
            @JsonProperty("attributes") Map<String, Object> attributes) {
        super(id, EVENT_TYPE, attributes);
    }

    public IllegalStateException asException() {
        // The original exception type is not restored: every failure comes back as an
        // IllegalStateException, with the type named in its message.
        return new IllegalStateException(
                "Subgraph action failed (" + getAttr(ERROR_TYPE) + "): " + getAttr(MESSAGE));
    }
}
