/*
 * Builds per-action latency statistics lines and writes them to one of two log4j loggers, one for
 * server-side timings and one for client-side timings. PerfLog is filled through its Builder and
 * renders one "|"-separated line that starts with the local host name and the cluster name. Both
 * prefixes come from static state: the host name is resolved on the first render and then cached,
 * and the cluster name stays "ES" until updateClusterName reads it from settings.
 */
package com.huawei.perf;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.settings.Setting;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.settings.Settings;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PerfLogger {

    private static final String PERF_LOGGER_SERVER_NAME = "org.apache.flink.elasticsearch7.shaded.org.elasticsearch.perf.server";

    private static final String PERF_LOGGER_CLIENT_NAME = "org.apache.flink.elasticsearch7.shaded.org.elasticsearch.perf.client";

    private static final Logger PERF_SERVER_LOGGER = LogManager.getLogger(PERF_LOGGER_SERVER_NAME);

    private static final Logger PERF_CLIENT_LOGGER = LogManager.getLogger(PERF_LOGGER_CLIENT_NAME);

    public static final Setting<String> CLUSTER_NAME_SETTING =
            Setting.simpleString("cluster.name", "ES", Setting.Property.NodeScope);

    /**
     * Cluster-name column of every rendered line, shared by all PerfLog instances. A settings
     * object without "cluster.name" also yields "ES".
     */
    private static String ES_PROD = "ES";

    private static final String PERF_LOG_SEP = "|";

    /**
     * Null means not yet resolved. getHostName sets it once and nothing clears it.
     */
    private static String hostName = null;

    /**
     *
     * 记录服务端时延统计日志
     *
     * @param info 传入时延统计日志信息。
     */
    public static void logServerPerf(String info) {
        PERF_SERVER_LOGGER.info(info);
    }

    /**
     *
     * 记录客户端时延统计日志
     *
     * @param info 传入时延统计日志信息。
     */
    public static void logClientPerf(String info) {
        PERF_CLIENT_LOGGER.info(info);
    }

    /**
     * The unlocked check serves the common case. The second check inside the lock stops two
     * threads that both saw null from resolving twice. A failed lookup stores "UnknownHost", which
     * is then cached like a real name, so resolution is not tried again.
     */
    private static String getHostName() {
        if (hostName != null) {
            return hostName;
        } else {
            synchronized (PerfLogger.class) {
                if (hostName != null) {
                    return hostName;
                } else {
                    try {
                        InetAddress inetAddress = InetAddress.getLocalHost();
                        hostName = inetAddress.getHostName();
                    } catch (UnknownHostException e) {
                        hostName = "UnknownHost";
                    }
                }
                return hostName;
            }
        }
    }

    /**
     * Overwrites the shared cluster name, so every line rendered afterwards by any PerfLog carries
     * the new value. Returns the stored value.
     */
    public static String updateClusterName(Settings settings) {
        ES_PROD = CLUSTER_NAME_SETTING.get(settings);
        return ES_PROD;
    }

    /**
     * Perf log model of one action, formatted as a "|"-separated line.
     */
    public static class PerfLog {

        private String actionName;

        private double qps;

        private double avgTook;

        /**
         * A fraction, not a percentage: 20 timeouts out of 200 samples arrive as 0.1 and print as
         * "0.10".
         */
        private double timeoutPercent;

        private long fiftyPercentTook;

        private long ninetyPercentTook;

        private long ninetyFivePercentTook;

        private long ninetyNinePercentTook;

        private long hundredPercentTook;

        private PerfLog() {
        }

        public String getActionName() {
            return actionName;
        }

        /**
         * Unset fields stay 0, or null for the action name, which renders as "null". build copies
         * the current values into a new PerfLog, so later setter calls don't alter instances
         * already built.
         */
        public static class Builder {
            private String actionName;

            private double qps;

            private double avgTook;

            private double timeoutPercent;

            private long fiftyPercentTook;

            private long ninetyPercentTook;

            private long ninetyFivePercentTook;

            private long ninetyNinePercentTook;

            private long hundredPercentTook;

            public Builder setActionName(String actionName) {
                this.actionName = actionName;
                return this;
            }

            public Builder setQps(double qps) {
                this.qps = qps;
                return this;
            }

            public Builder setAvgTook(double avgTook) {
                this.avgTook = avgTook;
                return this;
            }

            public Builder setFiftyPercentTook(long fiftyPercentTook) {
                this.fiftyPercentTook = fiftyPercentTook;
                return this;
            }

            public Builder setNinetyPercentTook(long ninetyPercentTook) {
                this.ninetyPercentTook = ninetyPercentTook;
                return this;
            }

            public Builder setNinetyFivePercentTook(long ninetyFivePercentTook) {
                this.ninetyFivePercentTook = ninetyFivePercentTook;
                return this;
            }

            public Builder setNinetyNinePercentTook(long ninetyNinePercentTook) {
                this.ninetyNinePercentTook = ninetyNinePercentTook;
                return this;
            }

            public Builder setHundredPercentTook(long hundredPercentTook) {
                this.hundredPercentTook = hundredPercentTook;
                return this;
            }

            public Builder setTimeoutPercent(double timeoutPercent) {
                this.timeoutPercent = timeoutPercent;
                return this;
            }

            public PerfLog build() {
                PerfLog perfLog = new PerfLog();
                perfLog.actionName = this.actionName;
                perfLog.qps = this.qps;
                perfLog.avgTook = this.avgTook;
                perfLog.timeoutPercent = this.timeoutPercent;
                perfLog.fiftyPercentTook = this.fiftyPercentTook;
                perfLog.ninetyPercentTook = this.ninetyPercentTook;
                perfLog.ninetyFivePercentTook = this.ninetyFivePercentTook;
                perfLog.ninetyNinePercentTook = this.ninetyNinePercentTook;
                perfLog.hundredPercentTook = this.hundredPercentTook;
                return perfLog;
            }
        }

        @Override
        public String toString() {
            // The no-argument form renders the server layout, with the timeout column filled.
            return toString(true);
        }

        /**
         * Columns are host, cluster, action, qps, mean, timeout fraction, then all five
         * percentiles inside one column, with a leading separator. Host h1, cluster ES, action a,
         * qps 2, mean 12, timeout 0.1 and percentiles 10, 20, 25, 40, 90 give
         * "|h1|ES|a|2.00|12.00|0.10|50%:10 90%:20 95%:25 99%:40 100%:90".
         */
        public String toString(boolean isServerLog) {
            StringBuilder buf = new StringBuilder();
            buf.append(PERF_LOG_SEP).append(getHostName());
            buf.append(PERF_LOG_SEP).append(ES_PROD);
            buf.append(PERF_LOG_SEP).append(actionName);

            // English symbols with '.' keep the decimal separator independent of the JVM default
            // locale. A new format per call means no DecimalFormat, which is not thread-safe, is
            // shared across threads.
            DecimalFormat format = new DecimalFormat("0.00");
            DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.ENGLISH);
            dfs.setDecimalSeparator('.');
            format.setDecimalFormatSymbols(dfs);
            buf.append(PERF_LOG_SEP).append(format.format(qps));
            buf.append(PERF_LOG_SEP).append(format.format(avgTook));

            // Client lines print "NA" here so both layouts keep the same column count.
            buf.append(PERF_LOG_SEP);
            if (isServerLog) {
                buf.append(format.format(timeoutPercent));
            } else {
                buf.append("NA");
            }

            buf.append(PERF_LOG_SEP).append("50%:").append(fiftyPercentTook).append(" ");
            buf.append("90%:").append(ninetyPercentTook).append(" ");
            buf.append("95%:").append(ninetyFivePercentTook).append(" ");
            buf.append("99%:").append(ninetyNinePercentTook).append(" ");
            buf.append("100%:").append(hundredPercentTook);

            return buf.toString();
        }
    }
}
