package org.apache.flink.agents.plan.actions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import org.apache.flink.agents.plan.JavaFunction;

/** An action of an agent plan: the function it runs on each event of the types it listens to. */
public class Action {
    private final String name;
    private final JavaFunction exec;
    private final List<String> listenEventTypes;

    @JsonCreator
    public Action(
            @JsonProperty("name") String name,
            @JsonProperty("exec") JavaFunction exec,
            @JsonProperty("listenEventTypes") List<String> listenEventTypes) {
        this.name = name;
        this.exec = exec;
        this.listenEventTypes = List.copyOf(listenEventTypes);
    }

    public String getName() {
        return name;
    }

    public JavaFunction getExec() {
        return exec;
    }

    public List<String> getListenEventTypes() {
        return listenEventTypes;
    }
}
