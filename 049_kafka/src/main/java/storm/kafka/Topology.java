/*
 * Builds a Storm topology whose spouts and bolts run external scripts through bash, using a
 * TopologyConfig parsed from the YAML path in args[0], and then submits it. submitTopology parses
 * the config, builds the topology and then creates the Config. That order matters because
 * createTopologyBuilder writes each spout's args and partition_cnt, and getExtraInfo later reads
 * partition_cnt. In cluster mode the topology goes to a Submitter whose class is named in the
 * config. In standalone mode it runs in a LocalCluster for a fixed number of seconds and is then
 * killed.
 */
package storm.kafka;

import backtype.storm.Config;
import backtype.storm.LocalCluster;
import backtype.storm.generated.StormTopology;
import backtype.storm.topology.BoltDeclarer;
import backtype.storm.topology.TopologyBuilder;
import backtype.storm.tuple.Fields;
import backtype.storm.utils.Utils;

import com.bytedance.jstorm.Submitter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Topology {
	
	public static final Logger LOG = LoggerFactory.getLogger(Topology.class);
	
	static Map<String, Object> topology_conf;
	
	/**
	 * configuration of topology, loaded from the yaml config file
	 */
	public TopologyConfig tc;
	/**
	 * Short serializer names accepted in the config's serializer setting, each mapped to a
	 * multilang serializer class by setSerializer.
	 */
	public static final String FASTER_MSGPACK_SERIALIZER = "fmsgpack";
	public static final String MSGPACK_SERIALIZER = "msgpack";
	public static final String JSON_SERIALIZER = "json";
	public static final String CUSTOM_BINARY_SERIALIZER = "custombin";
	
	public static final String MSGPACK_SERIALIZER_CLASS = "storm.serializer.MessagePackSerializer";
	public static final String FASTER_MSGPACK_SERIALIZER_CLASS = "storm.serializer.FasterMessagePackSerializer";
	public static final String CUSTOM_BINARY_SERIALIZER_CLASS = "storm.serializer.CustomBinarySerializer";


	
	/**
	 * Set as the meta serialization delegate only when the config's meta_serializer is "gzip".
	 */
	public static final String META_SERIALIZER_CLASS = "backtype.storm.serialization.GzipBridgeSerializationDelegate";
	public static final String DEFAULT_USER = "storm_user";
	public static final String YARN_CLUSTER_NAME = "yarn";
	
	/**
	 * Names are matched exactly and case-sensitively. "json" leaves TOPOLOGY_MULTILANG_SERIALIZER
	 * unset, any unknown name throws, and a null name fails with NullPointerException on the first
	 * equals call.
	 */
	protected void setSerializer (Config conf, String serializer)
	{
		if (serializer.equals(MSGPACK_SERIALIZER)){
			conf.put(backtype.storm.Config.TOPOLOGY_MULTILANG_SERIALIZER, MSGPACK_SERIALIZER_CLASS);
		} else if (serializer.equals(FASTER_MSGPACK_SERIALIZER)){
			conf.put(backtype.storm.Config.TOPOLOGY_MULTILANG_SERIALIZER, FASTER_MSGPACK_SERIALIZER_CLASS);
		} else if (serializer.equals(JSON_SERIALIZER)){	
			// json is the default multilang serializer, nothing to set
		} else if (serializer.equals(CUSTOM_BINARY_SERIALIZER)){
			conf.put(backtype.storm.Config.TOPOLOGY_MULTILANG_SERIALIZER, CUSTOM_BINARY_SERIALIZER_CLASS);
		} else {
			throw new RuntimeException(String.format("Unknown serivalizer: %s. Known: %s, %s, %s", serializer, JSON_SERIALIZER, MSGPACK_SERIALIZER, CUSTOM_BINARY_SERIALIZER));
		}
	}
	
	
	/**
	 * Returns {"/bin/bash", "-c", line}, where line is `interpreter script --args "<json>"`. For
	 * example, args {"a":1} with python and s.py gives: python s.py --args "{\"a\":1}". Only
	 * double quotes are escaped, so bash still interprets any other special characters inside the
	 * quoted JSON.
	 */
	public String[] buildShellCommand(String interpreter, String script_name, Map<String, Object> args) {
		String[] command = new String[3];
		
		command[0] = "/bin/bash";
		command[1] = "-c";
		
		StringBuilder strBuf = new StringBuilder();
		
		Gson gson = new GsonBuilder().create();
		String json = gson.toJson(args);
		//escape the double quotes so the json survives inside the quoted shell argument
		json = json.replace("\"", "\\\"");
		
		System.out.println("interpreter----"+interpreter);
		strBuf.append(String.format("%s %s --args \"%s\"", interpreter, script_name, json));
		command[2] = strBuf.toString();
		
		return command;
	} 

	/**
	 * Bolt parallelism hint; it returns the configured thread_num as is, and subclasses can
	 * override it because it is protected.
	 */
	protected int getBoltThreadNum(TopologyConfig.BoltListItem boltListItem) {
		return boltListItem.thread_num;
	}
	
	public TopologyBuilder createTopologyBuilder() {
		// set spout and bolt
		TopologyBuilder builder = new TopologyBuilder();		
		
		// Maps each base spout name to the spout component names a bolt should subscribe to. Here
		// each list holds only that same name, so the grouping loops below subscribe to exactly
		// the name given in stream_from.
		HashMap<String, ArrayList<String>> spout_ext_map = new HashMap<String, ArrayList<String>>(); 
		
		for (TopologyConfig.SpoutListItem spout : tc.spout_config.spout_list) {
			String base_spout_name = spout.spout_name;			
			//add spout name parameter to json so that spout program can get its own name
			spout.args.put("base_spout_name", base_spout_name);
			
			// pass the clusterName system property on to the spout, if set
			String clusterName = System.getProperty("clusterName");
			if (clusterName != null && !clusterName.isEmpty()) {
				spout.args.put("cluster_name", clusterName);
			}
						
			// resolve partition counts
			int partitionNum = 0; 
			// For the multi-source script, each entry in kafka_sources gets its own partition
			// count. partitionNum stays 0 on this path, and the positive-count check below is
			// skipped.
			if (spout.script_name.contains("multi_kafka_spout.py"))
			{
				for (Map<String, Object> kafkaSource : (List<Map<String, Object>>)spout.args.get("kafka_sources")) {
					int partition = KafkaManager.getPartitionNum((String) kafkaSource.get("kafka_cluster"),(String) kafkaSource.get("topic_name"));
					kafkaSource.put("partition", partition);
				}
			}
			else
			{
				// With auto_partition the count comes from KafkaManager. Otherwise args must
				// contain "partition" as an Integer, or the cast below throws ClassCastException.
				if (tc.auto_partition) {
					partitionNum = KafkaManager.getPartitionNum(spout.kafka_cluster, spout.kafka_topic);
				} else {
					if (!spout.args.containsKey("partition")) {
						String errMsg = String.format("spout %s partition is null", base_spout_name);
						throw new RuntimeException(errMsg);
					}
					
					partitionNum =  (Integer)spout.args.get("partition");
				}
				
				
				// Rejects a zero or negative count, for example when the lookup finds no
				// partitions for the topic.
				if (partitionNum <= 0 ) {
					throw new RuntimeException("Auto partition number is invalid, may caused by topic not exists.");
				}
			}
			
		    // Without a configured partition range, partition_cnt defaults to partitionNum; on the
		    // multi-source path that value is 0.
		    if (!spout.isPartitionRangeConfigured) {
		    	// 默认为分区数
		    	spout.partition_cnt = partitionNum;
		    }
		    
			ArrayList<String> ext_spout_list = new ArrayList<String>();
			
			spout.spout_name = base_spout_name;
			ext_spout_list.add(spout.spout_name);

			String[] command = buildShellCommand (spout.interpreter, spout.script_name, spout.args);
			// When kafka_spout_ext is 0 the spout uses thread_num executors; otherwise it uses one
			// per partition_cnt. For example, 8 partitions give parallelism 8.
			if (spout.kafka_spout_ext==0)
				builder.setSpout(spout.spout_name, new GeneralShellSpout(spout, command), spout.thread_num);
			else
				builder.setSpout(spout.spout_name, new GeneralShellSpout(spout, command), spout.partition_cnt);
			
			spout_ext_map.put(base_spout_name, ext_spout_list);
		}
		
		
		// Each bolt is declared once, and then every entry in its group_list subscribes it to one
		// or more upstream components.
		for (TopologyConfig.BoltListItem bolt : tc.bolt_config.bolt_list) {		
			// pass the clusterName system property on to the bolt, if set
			String clusterName = System.getProperty("clusterName");
			if (clusterName != null && !clusterName.isEmpty()) {
				bolt.args.put("cluster_name", clusterName);
			}
			
			ArrayList<Object> group_list = bolt.group_list;
			String[] command = buildShellCommand(bolt.interpreter,bolt.script_name, bolt.args);
			
			BoltDeclarer dc = builder.setBolt(
					bolt.bolt_name,
					new GeneralShellBolt(bolt, command),
					getBoltThreadNum(bolt));
			
		
			//start grouping
			for (Object obj : group_list) {
				// Each entry is expected to be a map with group_type and stream_from, plus
				// group_field for "fields"; the casts throw ClassCastException on other shapes.
				Map<String, Object> group_item = (Map<String, Object>)obj; 								

				String group_type = (String)group_item.get("group_type");
				ArrayList<String> from_arr = (ArrayList<String>)group_item.get("stream_from");
				
				if (group_type == null || from_arr == null) {
					String errMsg = String.format("bolt %s group_type or stream_from is null", bolt.bolt_name);
					throw new RuntimeException(errMsg);
				}
				
				// "local_first" maps to localOrShuffleGrouping and "shuffle" to shuffleGrouping. A
				// group_type matching none of the four branches adds no subscription and raises no
				// error.
				boolean isLocalFirst = group_type.equals("local_first"); 
				boolean isShuffle = group_type.equals("shuffle");

				for (String from : from_arr) {
					if (isLocalFirst || isShuffle) {
						// Sources not found in the spout map, such as other bolts, are subscribed
						// to directly by name.
						if (!spout_ext_map.containsKey(from)) {
							if (isLocalFirst) dc.localOrShuffleGrouping(from);	else dc.shuffleGrouping(from);
							continue;
						}
						
						ArrayList<String> ext_spout_list = spout_ext_map.get(from);
						for (String ext_spout_name : ext_spout_list) {
							if (isLocalFirst) dc.localOrShuffleGrouping(ext_spout_name);	else dc.shuffleGrouping(ext_spout_name);
						}
					} else if (group_type.equals("fields")) {
						// Only a single field name is supported; a missing group_field passes null
						// into Fields.
						String field = (String)group_item.get("group_field");
						
						if (!spout_ext_map.containsKey(from)) {						
							dc.fieldsGrouping(from, new Fields(field));
							continue;
						}
						
						ArrayList<String> ext_spout_list = spout_ext_map.get(from);						
						for (String ext_spout_name : ext_spout_list) {							
							dc.fieldsGrouping(ext_spout_name, new Fields(field));
						}
					} else if (group_type.equals("all")) {
						if (!spout_ext_map.containsKey(from)) {						
							dc.allGrouping(from);
							continue;
						}
						
						ArrayList<String> ext_spout_list = spout_ext_map.get(from);						
						for (String ext_spout_name : ext_spout_list) {							
							dc.allGrouping(ext_spout_name);
						}
					}
				}
			}
		}
		
		return builder;
	}

	/**
	 * 
	 * @return the StormTopology object generated from this object's TopologyConfig
	 */
	public StormTopology buildTopology() {
		// Running this also writes to the spout entries in tc, so it must come before
		// createConfig, whose extra info reads partition_cnt.
		TopologyBuilder builder = createTopologyBuilder();

		return builder.createTopology();
	}
	
	/**
	 * Collects spout partition counts and script names and bolt script names, keyed by component
	 * name, so a duplicated name keeps only its last entry. It adds "kafka" with kafkaExtra when
	 * that map is non-empty, and an empty "nsq" map otherwise.
	 */
	protected Map<String, Object> getExtraInfo (TopologyConfig topologyConfig) 
	{
		Map<String, Object> extra = new HashMap<String, Object>();
		
		Map<String, Object>	spoutPartitionCntMap = new HashMap<String, Object>();
		Map<String, Object>	spoutScriptNameMap = new HashMap<String, Object>();
		
		for (TopologyConfig.SpoutListItem item : topologyConfig.spout_config.spout_list)
		{
			spoutPartitionCntMap.put(item.spout_name, item.partition_cnt);
			spoutScriptNameMap.put(item.spout_name, item.script_name);
		}
		
		extra.put("spout", spoutPartitionCntMap);
		extra.put("spout_script_name", spoutScriptNameMap);
		
		Map<String, Object>	boltScriptNameMap = new HashMap<String, Object>();
		for (TopologyConfig.BoltListItem item : topologyConfig.bolt_config.bolt_list)
		{
			boltScriptNameMap.put(item.bolt_name, item.script_name);
		}
		extra.put("bolt_script_name", boltScriptNameMap);

		if (topologyConfig.kafkaExtra.size() == 0)
    	{
			Map<String, Object>	nsqSourceMap = new HashMap<String, Object>();
			extra.put("nsq", nsqSourceMap);
    	}
		else
		{
			extra.put("kafka", topologyConfig.kafkaExtra);
		}
		
		return extra;
	}
	
	protected void printUsage () 
	{
		System.out.println("usage: Topology yaml_config_file_path cluster_name");
	}
	
	/**
	 * Must run before any method that reads tc; parse fills the fields that later steps use.
	 */
	protected void initTopologyConfig (String filePath)
	{
		tc = new TopologyConfig(filePath);
		tc.parse();
	}
	
	protected Config createConfig(String cluster_name)
	{
		Config config = new Config();		
		config.setMaxSpoutPending(tc.max_spout_pending);
		// A value of -1 leaves Storm's default shell-bolt pending limit in place.
		if (tc.max_shellbolt_pending != -1){
			config.put(backtype.storm.Config.TOPOLOGY_SHELLBOLT_MAX_PENDING, tc.max_shellbolt_pending);
		}
		config.setNumAckers(tc.acker_num);	
		config.setMessageTimeoutSecs(tc.message_timeout);
		
		config.put(backtype.storm.Config.TOPOLOGY_WORKER_CHILDOPTS, tc.topo_worker_childopts);
		config.put("flink.localfailover", tc.localFailover);
				
		if (tc.meta_serializer.equals("gzip")) 
			config.put(backtype.storm.Config.STORM_META_SERIALIZATION_DELEGATE, META_SERIALIZER_CLASS);
		
		// storm_args is applied after the settings above, so any of its keys override them.
		// setSerializer runs after that and can still replace the multilang serializer key.
		if (tc.topology_standalone_mode == 0) { //cluster
			config.setNumWorkers(tc.topology_worker_num);			
			config.put("topology.extra.info", getExtraInfo (tc));
			config.putAll(tc.storm_args);
			config.put("topology.yaml", tc.configFileContent);
		} else{ // local test mode
			// Local mode caps every component at one task.
			config.setMaxTaskParallelism(1);
			config.setDebug(tc.topology_standalone_debug);
		}
	
		setSerializer (config, tc.serializer);

		return config;
	}
	
	public void submitTopology (String[] args) throws Exception{
		// At least the YAML path and a cluster name are required; otherwise usage is printed and
		// an IOException with no message is thrown.
		if (args == null || args.length < 2) {
			printUsage ();
			throw new IOException ();
		}
		
		// Parse first, then build the topology, then create the config: createConfig and
		// getExtraInfo depend on values that the build writes into tc.
		initTopologyConfig (args[0]);
		String cluster_name = args[1];
		String topology_name = tc.topology_name;			
		StormTopology stormTopology = buildTopology ();
		Config config = createConfig (cluster_name);
		
		if (tc.topology_standalone_mode == 0) { //cluster	
			System.out.println(String.format("enable_metric_reporter=%s, cluster_name=%s", tc.enable_metric_reporter, cluster_name));
			LOG.info("config = {}", config);
			
			// the submitter implementation is chosen by the configured class name
			Submitter submitter = (Submitter)Class.forName(tc.topology_submitter_class).newInstance();

			// The job owner comes from the environment and falls back to DEFAULT_USER when it is
			// unset.
			String user = System.getenv("JSTORM_JOB_OWNER");
			if (user == null) {
				user = DEFAULT_USER;
			} 
					
			submitter.submitTopology(user, topology_name, config, stormTopology);
		} else{ // local test mode
			LocalCluster cluster = new LocalCluster();			
			cluster.submitTopology (topology_name, config, stormTopology);			
			// The topology runs for topology_standalone_time seconds, for example 60 gives a sleep
			// of 60000 ms, and is then killed and the local cluster shut down.
			Utils.sleep (tc.topology_standalone_time * 1000);
			cluster.killTopology (topology_name);
			cluster.shutdown ();
		}
	}
	
	/**
	 * 
	 * @param args arguments for the topology: yaml_file cluster_name
	 */
	public static void main(String[] args) throws Exception {
		Topology topology = new Topology(); 
		topology.submitTopology(args);
	}	
}
