package org.apache.flink.agents.api;

import com.fasterxml.jackson.annotation.JsonIgnore;

/** The event a run starts from: it carries the record (or the prompt of a sub-agent call). */
public class InputEvent extends Event {
    public static final String EVENT_TYPE = "_input_event";

    public InputEvent(Object input) {
        super(EVENT_TYPE);
        setAttr("input", input);
    }

    @JsonIgnore
    public Object getInput() {
        return getAttr("input");
    }
}
