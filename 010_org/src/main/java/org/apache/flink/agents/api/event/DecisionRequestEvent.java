/*
 * Carries a request for a named decision model as an event of type "_decision_request_event",
 * keeping the model name, the request and its parameters as event attributes that the getters cast
 * back.
 */
package org.apache.flink.agents.api.event;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.flink.agents.api.Event;
import org.apache.flink.agents.api.decision.DecisionRequest;

/** Asks the decision model resource named "model" to decide a request. */
public class DecisionRequestEvent extends Event {
    public static final String EVENT_TYPE = "_decision_request_event";

    public DecisionRequestEvent(
            String model, DecisionRequest request, Map<String, Object> requestParams) {
        super(EVENT_TYPE);
        // A null model, request or parameter map fails here with a NullPointerException naming the
        // argument, so the mistake surfaces when the event is built rather than when it is read.
        setAttr("model", Objects.requireNonNull(model, "model"));
        setAttr("request", Objects.requireNonNull(request, "request"));
        // The parameters are copied into an insertion-ordered map and wrapped read-only, so later
        // changes to the caller's map never reach the event.
        setAttr(
                "request_params",
                Collections.unmodifiableMap(
                        new LinkedHashMap<>(
                                Objects.requireNonNull(requestParams, "requestParams"))));
    }

    @JsonIgnore
    public String getModel() {
        return (String) getAttr("model");
    }

    @JsonIgnore
    public DecisionRequest getRequest() {
        return (DecisionRequest) getAttr("request");
    }

    @SuppressWarnings("unchecked")
    @JsonIgnore
    public Map<String, Object> getRequestParams() {
        return (Map<String, Object>) getAttr("request_params");
    }
}
