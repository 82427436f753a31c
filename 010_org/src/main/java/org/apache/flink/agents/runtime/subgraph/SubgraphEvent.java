/*
 * Wraps an entry event addressed to one invocation. The delegate's type and attributes are copied
 * into the envelope's own attributes, next to the invocation id and the bootstrap flag. The JSON
 * creator restores the delegate from a separate property and the rest from the attribute map.
 */
package org.apache.flink.agents.runtime.subgraph;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;
import java.util.UUID;

import org.apache.flink.agents.api.Event;

/** System-entry envelope addressed by invocation id to an internal graph call. */
public final class SubgraphEvent extends Event {
    public static final String EVENT_TYPE = "_internal_subgraph";

    private static final String INVOCATION_ID = "invocation_id";
    private static final String BOOTSTRAP = "bootstrap";
    private static final String DELEGATE_TYPE = "delegate_type";
    private static final String DELEGATE_ATTRIBUTES = "delegate_attributes";

    private final Event delegate;

    public SubgraphEvent(String invocationId, Event delegate, boolean bootstrap) {
        super(EVENT_TYPE);
        this.delegate = delegate;
        setAttr(INVOCATION_ID, invocationId);
        setAttr(BOOTSTRAP, bootstrap);
        setAttr(DELEGATE_TYPE, delegate.getType());
        setAttr(DELEGATE_ATTRIBUTES, delegate.getAttributes());
        // Copied only when the delegate has a source timestamp, so the envelope carries the same
        // source time as the event it wraps.
        if (delegate.hasSourceTimestamp()) {
            setSourceTimestamp(delegate.getSourceTimestamp());
        }
    }

    @JsonCreator
    public SubgraphEvent(
            @JsonProperty("id") UUID id,
            @JsonProperty("attributes") Map<String, Object> attributes,
            @JsonProperty("delegate") Event delegate) {
        // The type is always EVENT_TYPE, whatever the serialized form holds. The invocation id and
        // bootstrap flag come back through the attribute map.
        super(id, EVENT_TYPE, attributes);
        this.delegate = delegate;
    }

    public Event getDelegate() {
        return delegate;
    }

    @JsonIgnore
    public String getInvocationId() {
        return (String) getAttr(INVOCATION_ID);
    }

    @JsonIgnore
    public boolean isBootstrap() {
        // Compared against Boolean.TRUE, so a missing or non-boolean attribute reads as false.
        return Boolean.TRUE.equals(getAttr(BOOTSTRAP));
    }
}
