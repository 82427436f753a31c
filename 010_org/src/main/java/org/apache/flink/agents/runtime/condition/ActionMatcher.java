/*
 * Indexes a plan's actions by each event type they listen to, so matching an event is one map
 * lookup; an action listening to several types appears in each type's list, and an unknown type
 * gets an empty list.
 */
package org.apache.flink.agents.runtime.condition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.flink.agents.api.Event;
import org.apache.flink.agents.plan.AgentPlan;
import org.apache.flink.agents.plan.actions.Action;

/** The actions of a plan that listen to an event's type, in the plan's order. */
public final class ActionMatcher {
    private final Map<String, List<Action>> byType = new HashMap<>();

    public ActionMatcher(AgentPlan plan) {
        for (Action action : plan.getActions().values()) {
            for (String type : action.getListenEventTypes()) {
                byType.computeIfAbsent(type, ignored -> new ArrayList<>()).add(action);
            }
        }
    }

    public List<Action> match(Event event) {
        return byType.getOrDefault(event.getType(), List.of());
    }
}
