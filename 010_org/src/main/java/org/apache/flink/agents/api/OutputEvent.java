package org.apache.flink.agents.api;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Map;
import java.util.UUID;

/** An output of the agent run: the runtime emits its "output" attribute. */
public class OutputEvent extends Event {
    public static final String EVENT_TYPE = "_output_event";

    public OutputEvent(Object output) {
        super(EVENT_TYPE);
        setAttr("output", output);
    }

    private OutputEvent(UUID id, Map<String, Object> attributes) {
        super(id, EVENT_TYPE, attributes);
    }

    /** The event itself where it is an OutputEvent, else one of its id and attributes. */
    public static OutputEvent fromEvent(Event event) {
        return event instanceof OutputEvent
                ? (OutputEvent) event
                : new OutputEvent(event.getId(), event.getAttributes());
    }

    @JsonIgnore
    public Object getOutput() {
        return getAttr("output");
    }
}
