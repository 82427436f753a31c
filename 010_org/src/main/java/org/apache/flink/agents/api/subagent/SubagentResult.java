package org.apache.flink.agents.api.subagent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.annotation.Nullable;

/** The result of a sub-agent call: its outputs, or the error it failed with. Recordable as JSON. */
public final class SubagentResult {
    private final List<Object> outputs;
    @Nullable private final String error;

    @JsonCreator
    private SubagentResult(
            @JsonProperty("outputs") List<Object> outputs,
            @JsonProperty("error") @Nullable String error) {
        this.outputs = outputs;
        this.error = error;
    }

    public static SubagentResult ok(List<Object> outputs) {
        return new SubagentResult(List.copyOf(outputs), null);
    }

    /** An error result: no outputs, the error's class and message. */
    public static SubagentResult error(Exception error) {
        return new SubagentResult(
                List.of(), error.getClass().getName() + ": " + error.getMessage());
    }

    public List<Object> getOutputs() {
        return outputs;
    }

    /** Null where the call succeeded. */
    @Nullable
    public String getError() {
        return error;
    }

    @Override
    public String toString() {
        return error == null ? "ok" + outputs : "error(" + error + ")";
    }
}
