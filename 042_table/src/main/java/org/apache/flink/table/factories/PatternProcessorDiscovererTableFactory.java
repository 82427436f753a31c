package org.apache.flink.table.factories;

import org.apache.flink.cep.dynamic.processor.PatternProcessorDiscoverer;
import org.apache.flink.cep.dynamic.processor.PatternProcessorDiscovererFactory;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.table.data.RowData;

/**
 * A factory to create {@link PatternProcessorDiscoverer} instances for {@link RowData}.
 */
public interface PatternProcessorDiscovererTableFactory
        extends PatternProcessorDiscovererFactory<RowData>, Factory {

    /** Creates a {@link PatternProcessorDiscoverer} from the given class loader and configuration. */
    PatternProcessorDiscoverer<RowData> createPatternProcessorDiscoverer(
            ClassLoader userCodeClassLoader, Configuration configuration) throws Exception;
}
