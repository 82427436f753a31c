package org.apache.flink.odps.sink.table;

import java.io.IOException;

import org.apache.flink.shaded.odps.com.aliyun.odps.rest.RestClient;
import org.apache.flink.shaded.odps.com.aliyun.odps.tunnel.io.TunnelRetryHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** How the sinks' tunnel clients retry: network failures only, a few times, waiting longer each time. */
public class TableUtils {

    private static final Logger LOG = LoggerFactory.getLogger(TableUtils.class);

    /** Logs each retry of the SDK's REST client. */
    public static class RetryLogger extends RestClient.RetryLogger {
        @Override
        public void onRetryLog(Throwable error, long retryCount, long retrySleepTime) {
            LOG.warn("ODPS request failed, retry {} after {}", retryCount, retrySleepTime, error);
        }
    }

    /** Retries a failed tunnel call on an I/O error, 3 times, after 1, 2 and 4 seconds; a service error is final. */
    public static class FlinkDefaultRetryPolicy implements TunnelRetryHandler.RetryPolicy {

        private static final int MAX_RETRIES = 3;

        @Override
        public boolean shouldRetry(Exception error, int attempt) {
            return attempt <= MAX_RETRIES && error instanceof IOException;
        }

        @Override
        public long getRetryWaitTime(int attempt) {
            return 1000L << Math.max(0, attempt - 1);
        }
    }

    private TableUtils() {}
}
