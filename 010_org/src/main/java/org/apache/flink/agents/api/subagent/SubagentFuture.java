package org.apache.flink.agents.api.subagent;

/** A submitted sub-agent call of one session; await runs it, if needed, and returns its result. */
public abstract class SubagentFuture {
    private final String sessionId;
    private final String callId;

    protected SubagentFuture(String sessionId, String callId) {
        this.sessionId = sessionId;
        this.callId = callId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getCallId() {
        return callId;
    }

    public abstract SubagentResult await() throws Exception;

    public abstract void cancel();

    public abstract boolean isDone();

    /** Groups this call with others, so that they run side by side and are awaited together. */
    public abstract SubagentFutures combine(SubagentFuture... others);
}
