package org.apache.flink.streaming.connectors.elasticsearch.table;

import java.io.Serializable;

import org.apache.flink.table.data.RowData;

/** Routing to the partition when convert to doc. */
public interface RoutingConverter extends Serializable {

    /** @return whether to support routing on sink es node. */
    boolean supportConvert();

    /** Convert {@link RowData} to a partition value. */
    String convert(RowData rowData);

    /** Don't convert any partition to {@code DocWriteRequest}. */
    class NoOpRoutingConverter implements RoutingConverter {

        /**
         * Shared instance; the private constructor keeps it the only one.
         */
        public static final RoutingConverter INSTANCE = new NoOpRoutingConverter();

        private NoOpRoutingConverter() {
            // do nothing
        }

        @Override
        public boolean supportConvert() {
            return false;
        }

        /**
         * Callers must check supportConvert first, since it returns false here and this always
         * throws.
         */
        @Override
        public String convert(RowData rowData) {
            throw new UnsupportedOperationException(
                    "Convert is not supported for NoOpRoutingConverter.");
        }
    }
}
