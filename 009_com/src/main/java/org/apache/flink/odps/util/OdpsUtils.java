package org.apache.flink.odps.util;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.flink.odps.schema.OdpsColumn;
import org.apache.flink.shaded.odps.com.aliyun.odps.Odps;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.enviroment.Credentials;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.enviroment.EnvironmentSettings;

/** Helpers of the Storage-API paths. */
public class OdpsUtils {

    public static List<String> getColumnNames(OdpsColumn[] columns) {
        return Arrays.stream(columns).map(OdpsColumn::getName).collect(Collectors.toList());
    }

    /** A client of the service, on the configured project. */
    public static Odps getOdps(OdpsConf conf) {
        return com.alibaba.ververica.connectors.odps.util.OdpsUtils.initOdps(conf);
    }

    /** The Storage-API settings of the configured service, tunnel endpoint and quota. */
    public static EnvironmentSettings getEnvironmentSettings(OdpsConf conf) {
        EnvironmentSettings.Builder builder = EnvironmentSettings.newBuilder()
                .withCredentials(Credentials.newBuilder().withAccount(getOdps(conf).getAccount()).build())
                .withServiceEndpoint(conf.getEndpoint())
                .withDefaultProject(conf.getProject());
        if (conf.getTunnelEndpoint() != null && !conf.getTunnelEndpoint().isEmpty()) {
            builder.withTunnelEndpoint(conf.getTunnelEndpoint());
        }
        if (conf.getQuotaName() != null && !conf.getQuotaName().isEmpty()) {
            builder.withQuotaName(conf.getQuotaName());
        }
        return builder.build();
    }

    private OdpsUtils() {}
}
