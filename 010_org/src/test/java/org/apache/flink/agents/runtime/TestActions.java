package org.apache.flink.agents.runtime;

import java.util.List;

import org.apache.flink.agents.api.Event;
import org.apache.flink.agents.api.context.RunnerContext;
import org.apache.flink.agents.plan.JavaFunction;
import org.apache.flink.agents.plan.actions.Action;

/** Actions of the runtime tests: a public static (Event, RunnerContext) method of a test class. */
public final class TestActions {
    private TestActions() {}

    public static Action action(Class<?> owner, String name, String method, String eventType)
            throws Exception {
        return new Action(
                name,
                new JavaFunction(owner, method, new Class[] {Event.class, RunnerContext.class}),
                List.of(eventType));
    }
}
