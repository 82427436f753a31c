package org.apache.flink.agents.runtime.async;

import org.apache.flink.agents.api.context.DurableCallable;

/** Marker for durable callables that are continuation-native. */
public interface ContinuationNativeCallable<T> extends DurableCallable<T> {}
