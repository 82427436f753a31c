/*
 * Builds and starts a Flink streaming job that captures MySQL binlog changes as ChangeEvent
 * records and writes them through a MongoDBSink. main reads the database credentials and the
 * MongoDB endpoint from command-line arguments and puts them into the YAML config loaded from a
 * fixed path. Only then does it validate, because validation rejects a missing username, password
 * or endpoint. createSource asks information_schema which tables carry the document marker and
 * subscribes to just those. createMongoDBSink turns the filter strings into either a whitelist or
 * a blacklist, and every event passes through a logging map before the sink.
 */
package org.example;

import java.sql.SQLException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.flink.api.common.eventtime.WatermarkStrategy;
import org.apache.flink.api.java.utils.MultipleParameterTool;
import org.apache.flink.cdc.connectors.mysql.source.MySqlSource;
import org.apache.flink.cdc.connectors.mysql.table.StartupOptions;
import org.apache.flink.streaming.api.datastream.DataStreamSource;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.example.config.ConfigLoader;
import org.example.config.FlinkCdcConfig;

public class PolarDBToMongoDBCdcJob
{
private static final Logger logger = LogManager.getLogger(PolarDBToMongoDBCdcJob.class);

    public static void main( String[] args ) throws Exception
    {
        final StreamExecutionEnvironment env = StreamExecutionEnvironment.getExecutionEnvironment();

        // 全局参数绑定
        MultipleParameterTool params = MultipleParameterTool.fromArgs(args);
        env.getConfig().setGlobalJobParameters(params);

        // 从参数中读取用户名和密码
        String PolarDBUsername = params.get("polardbusername");
        String PolarDBPassword = params.get("polardbpassword");
        String MongoDBEndpoint = params.get("mongodbendpoint");

        // 加载配置
        String configPath = "/flink/usrlib/application.yaml";
        FlinkCdcConfig config = ConfigLoader.load(configPath);
        // 直接设置解析后的用户名和密码
        config.getSource().setUsername(PolarDBUsername);
        config.getSource().setPassword(PolarDBPassword);

        // 设置 MongoDB 的 Endpoint
        FlinkCdcConfig.TargetConfig targetConfig = new FlinkCdcConfig.TargetConfig();
        targetConfig.setEndpoint(MongoDBEndpoint);
        config.setTarget(targetConfig);

        // Throws IllegalArgumentException before any source or sink is built. It also fills the
        // database, filter and checkpoint defaults and resets the Debezium property map.
        config.validateAndApplyDefaults();


        // 设置 checkpoint 配置
        env.enableCheckpointing(config.getCheckpoint().getInterval());
        // 创建 MySQL Source
        MySqlSource<ChangeEvent> source = createSource(config.getSource());
        // 创建 MongoDB Sink
        MongoDBSink mongoDBSink = createMongoDBSink(config);
        System.out.println("Create Sink successfully!");

        // 添加数据源
        DataStreamSource<ChangeEvent> dataStream = env.fromSource(
                source, WatermarkStrategy.noWatermarks(), "Mysql Source"
        );

        // Identity map that only logs each event at INFO level; events reach the sink unchanged.
        dataStream.map(event -> {
            logger.info("Received ChangeEvent: {}", event);
            return event;
        }).addSink(mongoDBSink);

        // 执行任务
        env.execute("MySQL CDC Print Job");
    }


    /**
     * Builds the CDC source over the discovered tables, with Debezium settings from the config
     * plus two forced ones.
     */
    private static MySqlSource<ChangeEvent> createSource(FlinkCdcConfig.SourceConfig sourceConfig) {
        Properties debeziumProperties = new Properties();
        if (sourceConfig.getDebeziumProperties() != null) {
            sourceConfig.getDebeziumProperties().forEach(debeziumProperties::setProperty);
        }

        // 手动设置关键参数
        debeziumProperties.setProperty("event.processing.failure.handling.mode", "ignore"); // 忽略事件处理失败
        debeziumProperties.setProperty("schema.history.internal.skip.unparseable.ddl", "true"); // 跳过无法解析的DDL

        List<String> tableList = null;
        try {
            // Uses the same host and credentials as the CDC source; entries come back as
            // schema.table.
            tableList = TableDiscovery.discoverTablesWithDocumentComment(sourceConfig.getHostname(), sourceConfig.getPort(), sourceConfig.getUsername(), sourceConfig.getPassword());
        } catch (SQLException e) {
            throw new IllegalStateException("Get document table failed with exception", e);
        }
        logger.info("Discovered {} document tables: {}", tableList.size(), tableList);

        if(tableList.isEmpty()){
            throw new IllegalStateException("No document tables discovered");
        }
        // For example ["db1.orders", "db2.users"] becomes "db1.orders,db2.users".
        String tableListString = String.join(",", tableList);
        StartupOptions startupOptions = StartupOptions.specificOffset("binlog.000056",4);

        return MySqlSource.<ChangeEvent>builder()
                .hostname(sourceConfig.getHostname())
                .port(sourceConfig.getPort())
                .databaseList(".*")
                .tableList(tableListString)
                .username(sourceConfig.getUsername())
                .password(sourceConfig.getPassword())
                .deserializer(new ChangeEventDeserialization())
                .debeziumProperties(debeziumProperties)
                .build();
    }

    /**
     * Splits a comma-separated string into trimmed names, so " a.t1, b.t2 " gives {"a.t1",
     * "b.t2"}. Null or blank input gives an empty set, and an empty item as in "a,,b" adds the
     * empty string.
     */
    private static Set<String> parseTableSet(String tableSetStr) {
        if (tableSetStr == null || tableSetStr.trim().isEmpty()) {
            return Collections.emptySet();
        }
        Set<String> tableSet = new HashSet<>();
        for (String t : tableSetStr.split(",")) {
            tableSet.add(t.trim());
        }
        return tableSet;
    }

    private static MongoDBSink createMongoDBSink(FlinkCdcConfig config) {
        FlinkCdcConfig.TargetConfig targetConfig = config.getTarget();

        // Parse whiteTableSet and blackTableSet
        FlinkCdcConfig.FilterConfig filterConfig = config.getFilter();
        Set<String> whiteTables = parseTableSet(filterConfig.getWhiteTableSet());
        Set<String> blackTables = parseTableSet(filterConfig.getBlackTableSet());

        // Ensure only one of whiteTableSet or blackTableSet is used
        if (!whiteTables.isEmpty() && !blackTables.isEmpty()) {
            throw new IllegalArgumentException("filter.whiteTableSet and filter.blackTableSet cannot be both configured");
        }

        Set<String> tableSet;
        boolean isWhiteSet;

        // With white "a.t1" and black "", the whitelist {"a.t1"} is used with isWhiteSet true;
        // with both empty, an empty blacklist is passed.
        if (!whiteTables.isEmpty()) {
            // Use whitelist
            tableSet = whiteTables;
            isWhiteSet = true;
        } else {
            // Use blacklist (default)
            tableSet = blackTables;
            isWhiteSet = false;
        }

        return new MongoDBSink(
                targetConfig.getEndpoint(),
                tableSet,
                isWhiteSet
        );
    }
}
