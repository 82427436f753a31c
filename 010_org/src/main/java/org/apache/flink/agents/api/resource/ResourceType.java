package org.apache.flink.agents.api.resource;

/** Kinds of resources an action looks up by name. */
public enum ResourceType {
    AGENT,
    DECISION_MODEL,
    CHAT_MODEL
}
