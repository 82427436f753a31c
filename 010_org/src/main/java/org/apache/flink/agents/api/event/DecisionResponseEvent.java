package org.apache.flink.agents.api.event;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.UUID;

import javax.annotation.Nullable;

import org.apache.flink.agents.api.Event;
import org.apache.flink.agents.api.decision.DecisionResult;

/**
 * The one answer to a decision request: its result or its last error, with the retries made and
 * the seconds waited before them.
 */
public class DecisionResponseEvent extends Event {
    public static final String EVENT_TYPE = "_decision_response_event";

    private DecisionResponseEvent(
            UUID requestId,
            @Nullable DecisionResult response,
            @Nullable String error,
            int retryCount,
            int retryWaitSec) {
        super(EVENT_TYPE);
        setAttr("request_id", requestId);
        setAttr("response", response);
        setAttr("error", error);
        setAttr("retry_count", retryCount);
        setAttr("retry_wait_sec", retryWaitSec);
    }

    public static DecisionResponseEvent success(
            UUID requestId, DecisionResult response, int retryCount, int retryWaitSec) {
        return new DecisionResponseEvent(requestId, response, null, retryCount, retryWaitSec);
    }

    public static DecisionResponseEvent failed(
            UUID requestId, String error, int retryCount, int retryWaitSec) {
        return new DecisionResponseEvent(requestId, null, error, retryCount, retryWaitSec);
    }

    @JsonIgnore
    public UUID getRequestId() {
        return (UUID) getAttr("request_id");
    }

    /** The result, or null where the request failed. */
    @JsonIgnore
    @Nullable
    public DecisionResult getResponse() {
        return (DecisionResult) getAttr("response");
    }

    /** The last error, or null where the request succeeded. */
    @JsonIgnore
    @Nullable
    public String getError() {
        return (String) getAttr("error");
    }

    @JsonIgnore
    public int getRetryCount() {
        return (Integer) getAttr("retry_count");
    }

    @JsonIgnore
    public int getRetryWaitSec() {
        return (Integer) getAttr("retry_wait_sec");
    }
}
