package org.apache.flink.odps.sink.table;

import org.apache.flink.shaded.odps.com.aliyun.odps.table.configuration.WriterOptions;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.enviroment.EnvironmentSettings;

/**
 * Options of a record writer of a {@link TunnelBatchWriteSession}: a buffered writer sends a block
 * each time {@code bufferSize} bytes are buffered (else one block at the end); the writers of one
 * session number their blocks from their first block on, stepping by {@code numberOfParallel}.
 */
public class TunnelWriterOptions extends WriterOptions {

    private final EnvironmentSettings settings;
    private final boolean bufferWriter;
    private final long bufferSize;
    private final int numberOfParallel;

    private TunnelWriterOptions(Builder builder) {
        this.settings = builder.settings;
        this.bufferWriter = builder.bufferWriter;
        this.bufferSize = builder.bufferSize;
        this.numberOfParallel = builder.numberOfParallel;
    }

    public static Builder newTunnelWriterOptionsBuilder() {
        return new Builder();
    }

    @Override
    public EnvironmentSettings getSettings() {
        return settings;
    }

    public boolean isBufferWriter() {
        return bufferWriter;
    }

    public long getBufferSize() {
        return bufferSize;
    }

    public int getNumberOfParallel() {
        return numberOfParallel;
    }

    /** Builder of {@link TunnelWriterOptions}. */
    public static class Builder {
        private EnvironmentSettings settings;
        private boolean bufferWriter;
        private long bufferSize = 64L << 20;
        private int numberOfParallel = 1;

        public Builder withSettings(EnvironmentSettings settings) {
            this.settings = settings;
            return this;
        }

        public Builder withBufferWriter(boolean bufferWriter) {
            this.bufferWriter = bufferWriter;
            return this;
        }

        public Builder withBufferSize(long bufferSize) {
            this.bufferSize = bufferSize;
            return this;
        }

        public Builder withNumberOfParallel(int numberOfParallel) {
            this.numberOfParallel = numberOfParallel;
            return this;
        }

        public TunnelWriterOptions build() {
            return new TunnelWriterOptions(this);
        }
    }
}
