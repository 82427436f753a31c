package org.apache.flink.agents.api.decision;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * What a decision model is asked: an instruction and the named inputs it decides on. It goes to a
 * provider as JSON, so its inputs must be values Jackson can write.
 */
public final class DecisionRequest {
    private final String instruction;
    private final Map<String, Object> inputs;

    @JsonCreator
    public DecisionRequest(
            @JsonProperty("instruction") String instruction,
            @JsonProperty("inputs") Map<String, Object> inputs) {
        this.instruction = Objects.requireNonNull(instruction, "instruction");
        this.inputs =
                Collections.unmodifiableMap(
                        new LinkedHashMap<>(Objects.requireNonNull(inputs, "inputs")));
    }

    public String getInstruction() {
        return instruction;
    }

    public Map<String, Object> getInputs() {
        return inputs;
    }
}
