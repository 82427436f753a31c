package org.apache.flink.agents.api.memory;

/** Long-term memory of an agent: an extension point that memory implementations fill. */
public interface BaseLongTermMemory {}
