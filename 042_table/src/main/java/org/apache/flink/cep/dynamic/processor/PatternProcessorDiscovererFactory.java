package org.apache.flink.cep.dynamic.processor;

import java.io.Serializable;

import org.apache.flink.configuration.Configuration;

/**
 * A serializable factory that creates a {@link PatternProcessorDiscoverer} where it runs.
 */
public interface PatternProcessorDiscovererFactory<T> extends Serializable {

    /** Creates a {@link PatternProcessorDiscoverer} from the given class loader and configuration. */
    PatternProcessorDiscoverer<T> createPatternProcessorDiscoverer(
            ClassLoader userCodeClassLoader, Configuration configuration) throws Exception;
}
