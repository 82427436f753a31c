package org.apache.flink.agents.runtime.actionstate;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.flink.agents.api.Event;
import org.apache.flink.agents.api.context.Outcome;

/**
 * What is recorded of one action task: the event it ran on, the results of its durable calls by
 * slot, and, once it completed, the events it sent. A task that runs again replays them.
 */
public final class ActionState {
    private final Event taskEvent;
    private final Map<String, Outcome<JsonNode>> callResults = new HashMap<>();
    private final List<Event> outputEvents = new ArrayList<>();
    private boolean completed;

    public ActionState(Event taskEvent) {
        this.taskEvent = taskEvent;
    }

    public Event getTaskEvent() {
        return taskEvent;
    }

    /** Recorded results of durable calls, in their JSON form, by slot key. */
    public Map<String, Outcome<JsonNode>> getCallResults() {
        return callResults;
    }

    public boolean isCompleted() {
        return completed;
    }

    /** The events the completed task sent; empty before. */
    public List<Event> getOutputEvents() {
        return outputEvents;
    }

    public void complete(List<Event> sent) {
        outputEvents.addAll(sent);
        completed = true;
    }
}
