package org.apache.flink.cep.dynamic.processor;

/**
 * Discovers the pattern processors of a dynamic CEP operator over elements of type {@code T}.
 * Created by a {@link PatternProcessorDiscovererFactory}.
 */
public interface PatternProcessorDiscoverer<T> {
}
