/*
 * Carries Java decision calls to a Python resource object through PythonResourceAdapter. The
 * request is serialized to JSON and passed to the Python helper
 * "python_java_utils.call_decision_model" along with the optional model name and a copy of the
 * request params. The returned map is checked and turned into a DecisionResult or a
 * CancellationException. The connection and setup wrappers both use it, differing only in whether
 * they pass a model name; open and close call the Python object's own methods, and after close
 * decide refuses to run.
 */
package org.apache.flink.agents.plan.resource.python;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CancellationException;

import javax.annotation.Nullable;

import org.apache.flink.agents.api.decision.DecisionJson;
import org.apache.flink.agents.api.decision.DecisionRequest;
import org.apache.flink.agents.api.decision.DecisionResult;

import pemja.core.object.PyObject;

final class PythonDecisionModelBridge implements AutoCloseable {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    final PythonResourceAdapter adapter;
    final PyObject resource;
    /**
     * Set by close; checked by decide and used to make a second close a no-op.
     */
    private boolean closed;

    PythonDecisionModelBridge(PythonResourceAdapter adapter, PyObject resource) {
        this.adapter = adapter;
        this.resource = resource;
    }

    void open() {
        adapter.callMethod(resource, "open", Map.of());
    }

    DecisionResult decide(
            DecisionRequest request, @Nullable String model, Map<String, Object> requestParams) {
        if (closed) {
            throw new IllegalStateException("DecisionModel is closed");
        }
        String requestJson;
        try {
            // Values that cannot be written as JSON are reported as IllegalArgumentException,
            // marking the request itself as bad input.
            requestJson = MAPPER.writeValueAsString(request);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(
                    "Decision request must contain JSON-compatible values", e);
        }
        // requestParams must be non-null and is passed through DecisionJson.copy under the label
        // "request_params" before crossing into Python.
        Object value =
                adapter.invoke(
                        "python_java_utils.call_decision_model",
                        resource,
                        requestJson,
                        model,
                        DecisionJson.copy(
                                Objects.requireNonNull(requestParams, "requestParams"),
                                "request_params"));
        if (!(value instanceof Map)) {
            throw new IllegalStateException("Invalid DecisionModel invocation outcome from Python");
        }
        Map<?, ?> outcome = (Map<?, ?>) value;
        Object status = outcome.get("status");
        // The reply must be a two-entry map whose status is SUCCESS, CANCELLED or INTERRUPTED, so
        // {"status": "SUCCESS", "result": "..."} is accepted, while any extra key or other status
        // is rejected.
        if ((!"SUCCESS".equals(status)
                        && !"CANCELLED".equals(status)
                        && !"INTERRUPTED".equals(status))
                || outcome.size() != 2) {
            throw new IllegalStateException("Invalid DecisionModel invocation status from Python");
        }
        // The payload key is "result" on success and "message" otherwise, and its value must be a
        // String.
        Object payload = outcome.get("SUCCESS".equals(status) ? "result" : "message");
        if (!(payload instanceof String)) {
            throw new IllegalStateException("Invalid DecisionModel invocation payload from Python");
        }
        // INTERRUPTED becomes a CancellationException with an InterruptedException cause, so code
        // inspecting the cause chain can tell it apart from a plain CANCELLED.
        if ("INTERRUPTED".equals(status)) {
            CancellationException cancellation = new CancellationException((String) payload);
            cancellation.initCause(new InterruptedException(cancellation.getMessage()));
            throw cancellation;
        }
        if ("CANCELLED".equals(status)) {
            throw new CancellationException((String) payload);
        }
        try {
            // Malformed result JSON is reported as IllegalStateException rather than returned as a
            // partial result.
            return MAPPER.readValue((String) payload, DecisionResult.class);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException("Invalid DecisionModel result from Python", e);
        }
    }

    @Override
    public void close() throws Exception {
        if (closed) {
            return;
        }
        // closed is set before the Python call, so a close that throws is not attempted again.
        closed = true;
        // The try-with-resources closes the PyObject itself even when the Python close method
        // throws.
        try (resource) {
            adapter.callMethod(resource, "close", Map.of());
        }
    }
}
