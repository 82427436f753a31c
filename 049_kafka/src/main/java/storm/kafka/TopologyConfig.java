/*
 * Loads a YAML topology description and flattens it into public fields and per-component item
 * objects that topology builders read. The constructor only prepares empty bolt, spout and
 * Kafka-extra containers, so parse must be called once to fill them; it reads the file twice, as
 * YAML into conf_map and as raw text into configFileContent. Settings cascade downward: top-level
 * common_args feed each section's common_args, which feed each bolt or spout item's args, and
 * merge_map never overwrites a key already present at the lower level. Static helpers expand
 * partition ranges and turn an interpreter, a script and an argument map into a bash command line.
 */
package storm.kafka;

import com.bytedance.jstorm.JStormSubmitter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.flink.configuration.JobManagerOptions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.yaml.snakeyaml.Yaml;

/**
 * Mutable holder whose fields are mostly filled by parse, so readers should use them only after
 * parse has returned; before that they hold Java defaults or the initializers shown.
 */
public class TopologyConfig {
    private final static Logger logger = LoggerFactory.getLogger(TopologyConfig.class);
    /**
     * Path given to the constructor; parse opens it once for YAML and once more as plain text.
     */
    final public String config_file;
    public String configFileContent;
    /**
     * Raw YAML root mapping, null until parse runs; parse_metric_reporter_configs reads it
     * directly.
     */
    public Map<String, Object> conf_map;
    public String topology_name;
    public String owners;
    public int topology_standalone_mode;
    public String topology_submitter_class;
    public int topology_standalone_time;
    public boolean topology_standalone_debug;
    public int topology_worker_num;
    public int max_spout_pending;
    public int max_shellbolt_pending;
    public int message_timeout;
    public int acker_num;
    public String serializer;
    public String meta_serializer;
    public String topo_worker_childopts;
    public boolean auto_partition;
    public boolean force_conf;
    /**
     * Stays 5 unless restart_interval is present, because parse has no else branch for this
     * setting.
     */
    public int restartInterval = 5;
    public boolean containsBatchBolt = false;
    public String consumer_group;
    /**
     * Starts empty; parse first adds three fixed entries and then copies the YAML storm_args over
     * them, so user values win on key clashes.
     */
    public Map<String, Object> storm_args = new HashMap<String, Object>();
    public Map<String, Object> common_args;
    public BoltConfig bolt_config;
    public SpoutConfig spout_config;
    /**
     * Keyed by consumer group; each value is a map from topic name to Kafka cluster name, built
     * while spouts are parsed.
     */
    public Map<String, Object> kafkaExtra;
    private static final String KEY_ENABLE_METRIC_REPORTER = "enable_metric_reporter";
    public boolean enable_metric_reporter = true;
    public int metric_reporter_parallelism_hint = 1;
    public static final String KAFKA_CLUSTER = "kafka_cluster";
    public static final String KAFKA_TOPIC = "topic_name";
    /**
     * Set true by parse only when flink_args names the local failover strategy.
     */
    public boolean localFailover = false;

    /**
     * One spout entry after defaults and inheritance are applied; args carries the merged argument
     * map, including the resolved fields.
     */
    public static class SpoutListItem implements Serializable {
        public Integer thread_num;
        public String spout_name;
        public String script_name;
        public String interpreter;
        public String kafka_cluster;
        public String kafka_topic;
        public ArrayList<String> output_fields;
        public int kafka_spout_ext;
        /**
         * Set only when partition_range yields at least one partition, and then equal to the size
         * of partitionList.
         */
        public int partition_cnt;
        public List<Integer> partitionList;  // 指定分区列表
        public boolean isPartitionRangeConfigured = false; // 是否配置了partition_range
        public Map<String,Object> args;
    }

    public static class SpoutConfig implements Serializable {
        public Map<String, Object> common_args;
        public ArrayList<SpoutListItem> spout_list;
    }

    public static class BoltConfig implements Serializable {
        public Map<String, Object> common_args;
        public ArrayList<BoltListItem> bolt_list;
    }

    /**
     * One bolt entry; group_list items are the raw YAML maps, each topped up with bolt common
     * args.
     */
    public static class BoltListItem implements Serializable {
        public Integer thread_num;
        public String bolt_name;
        public String script_name;
        public String interpreter;
        public ArrayList<String> output_fields;
        public ArrayList<Object> group_list;
        public Map<String,Object> args;
    }

    /**
     * Allocates empty containers so bolt_list, spout_list and kafkaExtra can be iterated even
     * before parse fills them; no file access happens here.
     */
    public TopologyConfig(String yamlfile) {
        config_file = yamlfile;
        bolt_config = new BoltConfig();
        bolt_config.common_args = new HashMap<String, Object>();
        bolt_config.bolt_list = new ArrayList<BoltListItem>();
        spout_config = new SpoutConfig();
        spout_config.common_args = new HashMap<String, Object>();
        spout_config.spout_list = new ArrayList<SpoutListItem>();
        kafkaExtra = new HashMap<String, Object>();
    }

    /**
     * Copies into m each key of base that m lacks, leaving keys already in m untouched even when
     * their value is null. For m={a:1} and base={a:2,b:3}, m becomes {a:1,b:3}. m is changed in
     * place, and nothing happens if either map is null.
     */
    void merge_map(Map<String, Object> m, final Map<String, Object> base) {
        if (null == m || null == base) {
            return;
        }
        Set<String> keys = base.keySet();
        Iterator<String> it = keys.iterator();
        while (it.hasNext()) {
            String key = it.next();
            if (m.containsKey(key)) {
                continue;
            } else {
                m.put(key, base.get(key));
            }
        }
    }

    /**
     * Only the enable flag is read, and it must be a YAML boolean for the cast to succeed;
     * metric_reporter_parallelism_hint is not read here and keeps its initializer.
     */
    private void parse_metric_reporter_configs() {
        if (conf_map.containsKey(KEY_ENABLE_METRIC_REPORTER)) {
            this.enable_metric_reporter = (Boolean) conf_map.get(KEY_ENABLE_METRIC_REPORTER);
        }
    }

    /**
     * Returns the file text with a \n appended after each line read, so CRLF endings come back as
     * \n. On a missing or unreadable file the error is logged and whatever was read so far is
     * returned, an empty string if the file could not be opened.
     */
    private String readConfigFile(String file) {
        StringBuffer buffer = new StringBuffer();
        try {
            InputStream is = new FileInputStream(file);
            String line; // 用来保存每行读取的内容
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            line = reader.readLine(); // 读取第一行
            while (line != null) {
                buffer.append(line);
                buffer.append("\n");
                line = reader.readLine(); // 读取下一行
            }
            reader.close();
            is.close();
        } catch (FileNotFoundException e) {
            logger.error("not found {}", file, e);
        } catch (IOException ie) {
            logger.error("failed to read {}", file, ie);
        }
        return buffer.toString();
    }

    /**
     * Fills the derived fields in a fixed order: top-level scalars with defaults, then common_args
     * and storm_args, then bolts, then spouts, then flink_args. Validation failures are raised as
     * IOException and rethrown as RuntimeException at the end, while a missing Kafka cluster or
     * topic throws RuntimeException directly. When it returns, the value is 0.
     */
    public int parse() {
        try{
            InputStream input = new FileInputStream(new File(config_file));
            Yaml yaml = new Yaml();
            try {
                // The YAML root must be a mapping for this cast to hold.
                conf_map = (Map<String, Object>)yaml.load(input);
            } finally {
                input.close();
            }
            // Kept as plain text next to the parsed map; read failures at this step are only
            // logged.
            configFileContent = readConfigFile(config_file);

            topology_name = (String)conf_map.get("topology_name");
            // topology_worker_num is required, since it is unboxed without a presence check;
            // acker_num falls back to it below.
            topology_worker_num = ((Integer)conf_map.get("topology_worker_num")).intValue();
            if (conf_map.containsKey("owners")) {
                owners = (String)conf_map.get("owners");
            } else {
                owners = "flink";
            }

            if (conf_map.containsKey("force_conf")) {
                force_conf = (Boolean)conf_map.get("force_conf");
            } else {
                force_conf = false;
            }

            if (conf_map.containsKey("restart_interval")) {
                restartInterval = ((Integer)conf_map.get("restart_interval")).intValue();
            }

            if (conf_map.containsKey("max_spout_pending")) {
                max_spout_pending = ((Integer)conf_map.get("max_spout_pending")).intValue();
            } else {
                max_spout_pending = 20000;
            }

            if (conf_map.containsKey("max_shellbolt_pending")) {
                max_shellbolt_pending = ((Integer)conf_map.get("max_shellbolt_pending")).intValue();
            } else {
                max_shellbolt_pending = -1;
            }

            if (conf_map.containsKey("acker_num")) {
                acker_num = ((Integer)conf_map.get("acker_num")).intValue();
            } else {
                // For example, topology_worker_num 8 with no acker_num gives 8 ackers.
                acker_num = topology_worker_num;
            }

            if (conf_map.containsKey("message_timeout")) {
                message_timeout = ((Integer)conf_map.get("message_timeout")).intValue();
            } else {
                message_timeout = 30;
            }

            if (conf_map.containsKey("topology_worker_childopts")) {
                topo_worker_childopts = (String)conf_map.get("topology_worker_childopts");
            } else {
                topo_worker_childopts = "-Xmx4g -Xms4g " +
                        "-XX:+UseParNewGC -XX:+UseConcMarkSweepGC -XX:+CMSParallelRemarkEnabled -XX:+CMSScavengeBeforeRemark " +
                        "-XX:+CMSClassUnloadingEnabled -XX:CMSInitiatingOccupancyFraction=80 -XX:+UseCMSInitiatingOccupancyOnly " +
                        "-XX:+AggressiveOpts -XX:+UseCompressedOops -Djava.awt.headless=true";
            }

            if (conf_map.containsKey("serializer")) {
                serializer = (String)conf_map.get("serializer");
            } else {
                serializer = "msgpack";
            }

            if (conf_map.containsKey("meta_serializer")) {
                meta_serializer = (String)conf_map.get("meta_serializer");
            } else {
                meta_serializer = "default";
            }

            if (conf_map.containsKey("topology_standalone_mode")) {
                topology_standalone_mode = ((Integer)conf_map.get("topology_standalone_mode")).intValue();
            } else {
                topology_standalone_mode = 0;  //当yml topology_standalone_mode未配置时 default 值为0
            }
            if(conf_map.containsKey("topology_submitter_class")) {
                topology_submitter_class = (String)conf_map.get("topology_submitter_class");
            } else {
                // Without an explicit class name, the submitter defaults to the fully qualified
                // name of JStormSubmitter.
                topology_submitter_class = JStormSubmitter.class.getName();
            }

            // Standalone mode (value 1) reads its own time and debug settings and forces
            // auto_partition off; any other mode reads auto_partition with a default of true.
            // Spouts parsed later can still turn it off.
            if (topology_standalone_mode == 1) {
                if (conf_map.containsKey("topology_standalone_time")) {
                    topology_standalone_time = ((Integer)conf_map.get("topology_standalone_time")).intValue();
                } else {
                    topology_standalone_time = 100;
                }
                if (conf_map.containsKey("topology_standalone_debug")) {
                    topology_standalone_debug = ((Boolean)conf_map.get("topology_standalone_debug")).booleanValue();
                } else {
                    topology_standalone_debug = false;
                }
                auto_partition = false;
            } else {
                if (conf_map.containsKey("auto_partition")) {
                    auto_partition = ((Boolean)conf_map.get("auto_partition")).booleanValue();
                } else {
                    auto_partition = true;
                }
            }

            // common_args must exist in the YAML. The serializer, topology_name and owners
            // resolved above overwrite same-named entries there, and through merge_map they reach
            // every bolt and spout section that does not set its own.
            common_args = (Map<String, Object>)conf_map.get("common_args");
            common_args.put("serializer",serializer);
            common_args.put("topology_name",topology_name);
            common_args.put("owners", owners);
            // Fixed defaults go in first so that putAll from the YAML storm_args can override
            // them.
            storm_args.put("topology.max.worker.num.for.netty.metrics", 0);
            storm_args.put("topology.backpressure.enable", false);
            storm_args.put("topology.enable.stream.metrics", false);
            Map<String, Object> storm_conf = (Map<String, Object>)conf_map.get("storm_args");
            if (storm_conf != null && !storm_conf.isEmpty()) {
                storm_args.putAll(storm_conf);
            }

            // The bolt section is required; its common_args inherit the top-level common_args
            // without overriding keys set at bolt level.
            Map<String, Object> bolt_conf = (Map<String, Object>)conf_map.get("bolt");
            Map<String, Object> bolt_common_args = (Map<String, Object>)bolt_conf.get("common_args");
            if (null == bolt_common_args) {
                bolt_common_args = new HashMap<String, Object>();
            }
            merge_map(bolt_common_args, common_args);
            // Reads only the top-level conf_map, so its place among the bolt steps does not affect
            // the result.
            parse_metric_reporter_configs();

            ArrayList<Object> bolt_list = (ArrayList<Object>)bolt_conf.get("bolt_list");
            if (bolt_list != null) {
                // Each field is resolved with the precedence item key, then bolt common_args, then
                // a built-in default, and the resolved value is also written into the item's args
                // so the script receives it. For example, an item without interpreter under
                // common_args interpreter: python3 gets python3, and with neither set it gets
                // python.
                for (Object obj : bolt_list) {
                    BoltListItem bc = new BoltListItem();
                    Map<String, Object> m = (Map<String, Object>)obj;

                    bc.args = (Map<String, Object>)m.get("args");
                    if (null == bc.args) {
                        bc.args = new HashMap<String, Object>();
                    }
                    // args is merged before the resolved fields are put, so those puts overwrite
                    // any inherited value of the same name.
                    merge_map(bc.args, bolt_common_args);

                    if (m.containsKey("thread_num")) {
                        bc.thread_num = (Integer) m.get("thread_num");
                    } else if (bolt_common_args.containsKey("thread_num")) {
                        bc.thread_num = (Integer) bolt_common_args.get("thread_num");
                    } else {
                        bc.thread_num = 1;
                    }
                    bc.args.put("thread_num", bc.thread_num);

                    if (m.containsKey("bolt_name")) {
                        bc.bolt_name = (String) m.get("bolt_name");
                    } else if (bolt_common_args.containsKey("bolt_name")) {
                        bc.bolt_name = (String) bolt_common_args.get("bolt_name");
                    }
                    bc.args.put("bolt_name", bc.bolt_name);

                    if (m.containsKey("interpreter")) {
                        bc.interpreter = (String) m.get("interpreter");
                    } else if (bolt_common_args.containsKey("interpreter")) {
                        bc.interpreter = (String) bolt_common_args.get("interpreter");
                    } else {
                        bc.interpreter = "python";
                    }
                    bc.args.put("interpreter", bc.interpreter);

                    if (m.containsKey("script_name")) {
                        bc.script_name = (String) m.get("script_name");
                    } else if (bolt_common_args.containsKey("script_name")) {
                        bc.script_name = (String) bolt_common_args.get("script_name");
                    }
                    bc.args.put("script_name", bc.script_name);

                    if (m.containsKey("output_fields")) {
                        bc.output_fields = (ArrayList<String>) m.get("output_fields");
                    } else if (bolt_common_args.containsKey("output_fields")) {
                        bc.output_fields = (ArrayList<String>) bolt_common_args.get("output_fields");
                    }
                    bc.args.put("output_fields", bc.output_fields);

                    // bolt_name and script_name have no default, so an item missing them at both
                    // levels fails. group_list is required as well, and each of its maps inherits
                    // bolt common args. Any of these failures aborts the whole parse through
                    // IOException.
                    if (bc.thread_num != null && bc.bolt_name != null && bc.script_name != null) {
                        bc.group_list = (ArrayList<Object>) m.get("group_list");
                        if (null == bc.group_list) {
                            throw new IOException();
                        }
                        for (Object obj2 : bc.group_list) {
                            Map<String, Object> group_item = (Map<String, Object>)obj2;
                            merge_map(group_item, bolt_common_args);
                        }
                        bolt_config.bolt_list.add(bc);
                    } else {
                        throw new IOException();
                    }
                }
            }

            // The spout section is required and follows the same inheritance as the bolt section.
            Map<String, Object> spout_conf = (Map<String, Object>)conf_map.get("spout");
            Map<String, Object> spout_common_args = (Map<String, Object>)spout_conf.get("common_args");
            if (null == spout_common_args) {
                spout_common_args = new HashMap<String, Object>();
            }
            merge_map(spout_common_args, common_args);

            ArrayList<Object> spout_list = (ArrayList<Object>)spout_conf.get("spout_list");
            if (spout_list != null) {
                for (Object obj : spout_list) {
                    SpoutListItem sc = new SpoutListItem();
                    Map<String, Object> m = (Map<String, Object>)obj;
                    sc.args = (Map<String, Object>)m.get("args");
                    if (null == sc.args) {
                        sc.args = new HashMap<String, Object>();
                    }
                    merge_map(sc.args, spout_common_args);

                    // consumer_group, topic and cluster are read from the merged args, so they may
                    // come from common args. Two spouts in group g with topics t1 on c1 and t2 on
                    // c2 give kafkaExtra {g: {t1: c1, t2: c2}}; for a repeated topic the last
                    // cluster is kept.
                    String consumer_group = (String)sc.args.get("consumer_group");
                    if(consumer_group != null) {
                        Map<String, Object> kafkaInfo;
                        if(kafkaExtra.containsKey(consumer_group)) {
                            kafkaInfo = (Map<String, Object>)kafkaExtra.get(consumer_group);
                        } else {
                            kafkaInfo = new HashMap<String, Object>();
                            kafkaExtra.put(consumer_group, kafkaInfo);
                        }
                        kafkaInfo.put((String)sc.args.get(KAFKA_TOPIC), sc.args.get(KAFKA_CLUSTER));
                    }

                    if (m.containsKey("thread_num")) {
                        sc.thread_num = (Integer) m.get("thread_num");
                    } else if (spout_common_args.containsKey("thread_num")) {
                        sc.thread_num = (Integer) spout_common_args.get("thread_num");
                    } else {
                        sc.thread_num = 1;
                    }
                    sc.args.put("thread_num", sc.thread_num);

                    if (m.containsKey("spout_name")) {
                        sc.spout_name = (String) m.get("spout_name");
                    } else if (spout_common_args.containsKey("spout_name")) {
                        sc.spout_name = (String) spout_common_args.get("spout_name");
                    }
                    sc.args.put("spout_name", sc.spout_name);

                    if (m.containsKey("interpreter")) {
                        sc.interpreter = (String) m.get("interpreter");
                    } else if (spout_common_args.containsKey("interpreter")) {
                        sc.interpreter = (String) spout_common_args.get("interpreter");
                    } else {
                        sc.interpreter = "python";
                    }
                    sc.args.put("interpreter", sc.interpreter);

                    if (m.containsKey("script_name")) {
                        sc.script_name = (String) m.get("script_name");
                    } else if (spout_common_args.containsKey("script_name")) {
                        sc.script_name = (String) spout_common_args.get("script_name");
                    }
                    sc.args.put("script_name", sc.script_name);

                    if (m.containsKey("output_fields")) {
                        sc.output_fields = (ArrayList<String>) m.get("output_fields");
                    } else if (spout_common_args.containsKey("output_fields")) {
                        sc.output_fields = (ArrayList<String>) spout_common_args.get("output_fields");
                    }
                    sc.args.put("output_fields", sc.output_fields);

                    // Defaults to 1 and, unlike the other resolved fields, is not written back
                    // into args.
                    if (m.containsKey("kafka_spout_ext")) {
                        sc.kafka_spout_ext = (Integer) m.get("kafka_spout_ext");
                    } else if (spout_common_args.containsKey("kafka_spout_ext")) {
                        sc.kafka_spout_ext = (Integer) spout_common_args.get("kafka_spout_ext");
                    } else {
                        sc.kafka_spout_ext = 1;
                    }

                    // 解析partition_range配置
                    List kafkaRangeStrList = null;
                    if (sc.args.containsKey("partition_range")) {
                        kafkaRangeStrList = (List) sc.args.get("partition_range");
                    } else if (spout_common_args.containsKey("partition_range")) {
                        kafkaRangeStrList = (List) spout_common_args.get("partition_range");
                    }
                    // A range that expands to at least one partition replaces thread_num and sets
                    // partition_cnt, giving one thread per partition. For example, ["0-2", 5]
                    // gives [0, 1, 2, 5], so thread_num and partition_cnt both become 4.
                    if (kafkaRangeStrList != null && !kafkaRangeStrList.isEmpty()) {
                        List<Integer> partitionList = parseKafkaPartitions(kafkaRangeStrList);
                        if (partitionList != null && !partitionList.isEmpty()) {
                            sc.partitionList = partitionList;
                            sc.isPartitionRangeConfigured = true;
                            sc.args.put("partitionList", partitionList);  // 存入Map
                            sc.args.put("isPartitionRangeConfigured", true);
                            sc.thread_num = partitionList.size();
                            sc.partition_cnt = partitionList.size();
                        }
                    }

                    // A spout whose script_name contains kafka must name a cluster, in item args
                    // or spout common args, and a topic in item args; these RuntimeExceptions are
                    // not caught by parse. Any other spout switches auto_partition off for the
                    // whole topology. script_name must be non-null by this point.
                    if (sc.script_name.contains("kafka")) {
                        if (sc.args.containsKey(KAFKA_CLUSTER)) {
                            sc.kafka_cluster = (String)sc.args.get(KAFKA_CLUSTER);
                        } else if (spout_common_args.containsKey(KAFKA_CLUSTER)) {
                            sc.kafka_cluster = (String)spout_common_args.get(KAFKA_CLUSTER);
                        } else {
                            throw new RuntimeException("Conf not specific kafka cluster name.");
                        }
                        if (sc.args.containsKey(KAFKA_TOPIC)) {
                            sc.kafka_topic = (String) sc.args.get(KAFKA_TOPIC);
                        } else {
                            throw new RuntimeException("Conf not specific kafka topic name.");
                        }
                    } else {
                        auto_partition = false;
                    }

                    // Unlike bolts, spouts also require output_fields.
                    if (sc.thread_num != null && sc.spout_name != null && sc.script_name != null && sc.output_fields != null) {
                        spout_config.spout_list.add(sc);
                    } else {
                        throw new IOException();
                    }
                }
            }

            // flink_args is optional. Only the failover strategy key from Flink's
            // JobManagerOptions is inspected, and only the exact value local enables
            // localFailover.
            Map<String, Object> flink_args = (Map<String, Object>) conf_map.get("flink_args");
            if (flink_args != null) {
                if (flink_args.containsKey(JobManagerOptions.EXECUTION_FAILOVER_STRATEGY.key())) {
                    String failoverStrategy = (String)flink_args.get(JobManagerOptions.EXECUTION_FAILOVER_STRATEGY.key());
                    if ("local".equals(failoverStrategy)) {
                        localFailover = true;
                    }
                }
            }
        } catch (IOException e){
            // Covers both file errors and validation failures, keeping the IOException as the
            // cause.
            throw new RuntimeException(e);
        }
        return 0;
    }

    /**
     * Expands a list of integers and start-end strings, both ends inclusive, into partition
     * numbers in list order, keeping duplicates. For example, [3, "5-7"] gives [3, 5, 6, 7]. Other
     * items are logged and skipped, and a range whose start is above its end adds nothing. Any
     * exception stops the loop and returns what was collected so far, never null.
     */
    public static List<Integer> parseKafkaPartitions(List kafkaRangeStrList) {
        List<Integer> result = new ArrayList<>();
        try {
            for (Object r : kafkaRangeStrList) {
                if (r instanceof Integer) {
                    result.add((int) r);
                    continue;
                }
                if (r instanceof String && ((String)r).contains("-")) {
                    String rangeStr = ((String) r).trim();
                    // Only the first two parts are used, so "1-3-9" expands as 1-3; a leading
                    // minus leaves an empty first part that fails to parse.
                    String[] s = rangeStr.split("-");
                    if (s.length >= 2) {
                        int start = Integer.parseInt(s[0]);
                        int end = Integer.parseInt(s[1]);
                        for (int i = start; i <= end; i++) {
                            result.add(i);
                        }
                    }
                    continue;
                }
                logger.error("Failed to parse kafka partition range item {}", r);
            }
        } catch (Throwable t) {
            logger.error("Failed to parse kafka partition range: {}.", kafkaRangeStrList, t);
        }
        return result;
    }

    /**
     * Returns a three-element argv that runs the command through bash -c and passes args to the
     * script as one JSON string after --args.
     */
    public static String[] buildShellCommand(String interpreter, String script_name, Map<String, Object> args, boolean dontWriteBytecode) {
        String[] command = new String[3];
        command[0] = "bash";
        command[1] = "-c";
        StringBuilder strBuf = new StringBuilder();
        Gson gson = new GsonBuilder().create();
        String json = gson.toJson(args);
        // single-quote the JSON so the shell does not expand anything inside it
        json = json.replace("'", "'\\''");
        // -B is the Python flag for not writing bytecode files. With interpreter python, script
        // s.py and args {"k":"v"}, the command is python -B s.py --args '{"k":"v"}'. Any quote
        // left in the JSON has become '\'', which ends the quoted part, adds an escaped quote and
        // reopens the quotes.
        if (dontWriteBytecode) {
            strBuf.append(String.format("%s -B %s --args '%s'", interpreter, script_name, json));
        } else {
            strBuf.append(String.format("%s %s --args '%s'", interpreter, script_name, json));
        }
        command[2] = strBuf.toString();
        return command;
    }
}
