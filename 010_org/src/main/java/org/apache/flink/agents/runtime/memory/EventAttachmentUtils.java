package org.apache.flink.agents.runtime.memory;

import java.util.HashMap;

import org.apache.flink.agents.api.Event;
import org.apache.flink.agents.runtime.context.RunnerContextImpl;

/** Keeps the attachments of an event, which its JSON form leaves out, in the sensory memory. */
public final class EventAttachmentUtils {
    private EventAttachmentUtils() {}

    /** Stored under "_attachments/{event id}"; an event without attachments stores nothing. */
    public static void storeEventAttachments(Event event, RunnerContextImpl context) {
        if (!event.getAttachments().isEmpty()) {
            context.getMemoryContext()
                    .getSensoryMemStore()
                    .put("_attachments/" + event.getId(), new HashMap<>(event.getAttachments()));
        }
    }
}
