package org.apache.flink.agents.runtime.utils;

import org.apache.flink.agents.api.Event;
import org.apache.flink.agents.api.InputEvent;

/** Event helpers of the runtime. */
public final class EventUtil {
    private EventUtil() {}

    /** True for the input event of a run, also where it was read back from JSON. */
    public static boolean isInputEvent(Event event) {
        return InputEvent.EVENT_TYPE.equals(event.getType());
    }
}
