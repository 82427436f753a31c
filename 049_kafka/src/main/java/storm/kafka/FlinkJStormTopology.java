/*
 * Reads system properties and a YAML topology file, points the listed JStorm runner scripts at
 * their Flink counterparts, and submits the result as a FlinkTopology. submitTopology drives the
 * steps in a fixed order. loadProperty fills the fields, initTopologyConfig loads tc from
 * yamlConf, and wrapConfig4flink rewrites tc. On YARN, the -yn and -yr options are parsed before
 * the builder runs, because getBoltThreadNum reads taskManagerCount. The topology is then either
 * submitted detached to a cluster or run in local mode for a fixed time. isOnYarnMode always
 * returns true, so every YARN branch here runs.
 */
package storm.kafka;

import backtype.storm.Config;
import backtype.storm.topology.TopologyBuilder;
import backtype.storm.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.flink.jstorm.api.FlinkSubmitter;
import org.apache.flink.jstorm.api.FlinkTopology;
import org.apache.flink.jstorm.util.YarnConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlinkJStormTopology extends Topology {

  public static final String DEFAULT_FLINK_BATCH_RUNNER =
      "/opt/tiger/pytopology/pytopology/runner/batch_bolt_new.py";
  public static final String DEFAULT_FLINK_BOLT_RUNNER =
      "/opt/tiger/pyjstorm/pytopology/runner/bolt.py";
  public static final String DEFAULT_FLINK_SPOUT_RUNNER =
      "/opt/tiger/pyjstorm/pytopology/runner/kafka_spout.py";
  public static final String DEFAULT_FLINK_GEVENT_SPOUT_RUNNER =
      "/opt/tiger/pyjstorm/pytopology/runner/kafka_spout_gevent.py";
  public static final String DEFAULT_JSTORM_BOLT_RUNNER =
      "/opt/tiger/ss_lib/pytopology/runner/bolt.py";
  public static final String DEFAULT_JSTORM_SPOUT_RUNNER =
      "/opt/tiger/ss_lib/pytopology/runner/kafka_spout.py";
  public static final String DEFAULT_JSTORM_GEVENT_SPOUT_RUNNER =
      "/opt/tiger/ss_lib/pytopology/runner/kafka_spout_gevent.py";
  public static final String JOB_MANAGER_HOST = "jobmanager.host";
  public static final String JOB_MANAGER_PORT = "jobmanager.port";
  public static final String FLINK_BATCH_RUNNER_PROPERTY = "flinkBatchRunner";
  public static final String FLINK_SPOUT_RUNNER_PROPERTY = "flinkSpoutRunner";
  public static final String FLINK_GEVENT_SPOUT_RUNNER_PROPERTY = "flinkGeventSpoutRunner";
  public static final String FLINK_BOLT_RUNNER_PROPERTY = "flinkBoltRunner";
  public static final String FLINK_CONF_DIR_PROPERTY = "flinkConfDir";
  public static final String YAML_CONF_PROPERTY = "yamlConf";
  public static final String CLUSTER_NAME_PROPERTY = "clusterName";
  public static final String DETACHED_PROPERTY = "detached";
  public static final String RESET_BOLT_THREAD = "reset_bolt_thread";
  public static final Logger LOG = LoggerFactory.getLogger(FlinkJStormTopology.class);
  /**
   * Set by loadProperty from the flinkConfDir property and handed to YARN in wrap4yarn.
   */
  protected String flinkConfDir;
  protected String flinkBatchRunner4jstorm;
  protected String flinkSpoutRunner;
  protected String flinkGeventSpoutRunner;
  protected String flinkBoltRunner;
  protected String yamlConf;
  protected String clusterName;
  protected boolean detached;
  /**
   * Parsed from the -yn option; it stays 0 when the option is absent or not numeric, and 0 turns
   * off rounding in getBoltThreadNum.
   */
  protected int taskManagerCount;
  /**
   * Value of -yr, or null; submitTopology stores it as "current_resources" in the config.
   */
  protected String resourcesConfig;

  private static final int MAX_INDEX_OF_SELF_ARGS = 0;

  /**
   * Does its work only when the FLINK_CONF_DIR environment variable is unset and the code is not
   * in YARN mode. In that case both jobmanager.host and jobmanager.port system properties are
   * required, or a RuntimeException with no message is thrown. Their values become nimbus.host and
   * nimbus.thrift.port.
   */
  private void fillJobManagerPath(Config config) {
    fillConfigForMakeJStormHappy(config);
    String configDir = System.getenv("FLINK_CONF_DIR");
    if (configDir == null && !isOnYarnMode()) {
      String jobManagerHost = System.getProperty(JOB_MANAGER_HOST, null);
      String jobManagerPort = System.getProperty(JOB_MANAGER_PORT, null);
      if (jobManagerHost == null || jobManagerPort == null) {
        throw new RuntimeException();
      }

      config.put("nimbus.host", jobManagerHost);
      config.put("nimbus.thrift.port", jobManagerPort);

      LOG.info("config = {}", config);
    }
  }

  private void fillConfigForMakeJStormHappy(Config config) {
    config.put("storm.cluster.mode", "local");
    config.put("supervisor.worker.timeout.secs", 1);
  }

  /**
   * Must run before initTopologyConfig, since yamlConf names the file it loads. Each runner path
   * falls back to its DEFAULT_FLINK_* constant when its property is unset. detached is true unless
   * the property holds something other than "true", ignoring case.
   */
  private void loadProperty() {
    flinkBatchRunner4jstorm = System.getProperty(FLINK_BATCH_RUNNER_PROPERTY, null);
    if (flinkBatchRunner4jstorm == null) {
      flinkBatchRunner4jstorm = FlinkJStormTopology.DEFAULT_FLINK_BATCH_RUNNER;
    }

    flinkConfDir = System.getProperty(FLINK_CONF_DIR_PROPERTY);
    assert flinkConfDir != null;

    clusterName = System.getProperty(CLUSTER_NAME_PROPERTY);
    assert clusterName != null;

    yamlConf = System.getProperty(YAML_CONF_PROPERTY);

    assert yamlConf != null;

    detached = Boolean.valueOf(System.getProperty(DETACHED_PROPERTY, "true"));

    flinkSpoutRunner =
        System.getProperty(FLINK_SPOUT_RUNNER_PROPERTY, FlinkJStormTopology.DEFAULT_FLINK_SPOUT_RUNNER);

    flinkBoltRunner = System.getProperty(FLINK_BOLT_RUNNER_PROPERTY, FlinkJStormTopology.DEFAULT_FLINK_BOLT_RUNNER);

    flinkGeventSpoutRunner = System.getProperty(FLINK_GEVENT_SPOUT_RUNNER_PROPERTY, FlinkJStormTopology.DEFAULT_FLINK_GEVENT_SPOUT_RUNNER);
  }

  /**
   * Keeps the field and the script_name argument in step, because the shell components build their
   * command from the arguments map.
   */
  private void changeBoltScript(TopologyConfig.BoltListItem boltListItem, String scriptName) {
    boltListItem.script_name = scriptName;
    boltListItem.args.put("script_name", scriptName);
  }


  /**
   * Only spouts whose script exactly matches one of the two JStorm default paths are redirected,
   * and everything else is left alone. Bolts are tested for "batch_bolt" first, so a batch bolt
   * never reaches the exact-path check for the plain bolt runner.
   */
  private void wrapConfig4flink() {
    Long flush_interval;
    for (TopologyConfig.SpoutListItem spoutListItem : tc.spout_config.spout_list) {
      if (FlinkJStormTopology.DEFAULT_JSTORM_SPOUT_RUNNER.equals(spoutListItem.script_name)) {
        spoutListItem.script_name = flinkSpoutRunner;
        spoutListItem.args.put("script_name", spoutListItem.script_name);
      } else if (FlinkJStormTopology.DEFAULT_JSTORM_GEVENT_SPOUT_RUNNER.equals(spoutListItem.script_name)) {
        spoutListItem.script_name = flinkGeventSpoutRunner;
        spoutListItem.args.put("script_name", spoutListItem.script_name);
      }
    }

    for (TopologyConfig.BoltListItem boltListItem : tc.bolt_config.bolt_list) {
      if (boltListItem.script_name.contains("batch_bolt")) {
        changeBoltScript(boltListItem, flinkBatchRunner4jstorm);
        if (boltListItem.args.containsKey("flush_interval")) {
          // Goes through toString, so both a number and a numeric string work; for example, "300"
          // becomes 300L. A value that is not numeric throws NumberFormatException.
          flush_interval = Long.valueOf(boltListItem.args.get("flush_interval").toString());
        } else {
          // 600 seconds is used as the window when the YAML gives no flush_interval.
          flush_interval = 600L;
        }
        boltListItem.args.put("flink.batch.bolt.window.seconds", flush_interval);
      } else if (FlinkJStormTopology.DEFAULT_JSTORM_BOLT_RUNNER.equals(boltListItem.script_name)) {
        changeBoltScript(boltListItem, flinkBoltRunner);
      }
    }
  }

  /**
   * Returns the token after the first exact match of opt. For example, with {"-yn","4"} and "-yn"
   * it returns "4". It returns null when opt is missing or is the last token.
   */
  private String parseOneOption(String opt, String[] args) {
    for (int i = 0; i < args.length; i++) {
      if (opt.equals(args[i]) && (i + 1) < args.length) {
        return args[i + 1];
      }
    }
    return null;
  }
  private void parseResourcesConfig(String[] flinkYarnArgs) {
    String tmCountStr = parseOneOption("-yn", flinkYarnArgs);
    if (tmCountStr != null) {
      try {
        // A bad number is caught and printed, so taskManagerCount keeps its earlier value instead
        // of aborting submission.
        this.taskManagerCount = Integer.parseInt(tmCountStr);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    this.resourcesConfig = parseOneOption("-yr", flinkYarnArgs);
  }

  @Override
  protected int getBoltThreadNum(TopologyConfig.BoltListItem boltListItem) {
    // The cast requires the value to be a String or null. Only an explicit non-"true" string skips
    // rounding; a missing key lets rounding apply.
    String resetBoltThread = (String) boltListItem.args.get(RESET_BOLT_THREAD);
    if (resetBoltThread != null && !Boolean.parseBoolean(resetBoltThread)) {
      System.out.println("Bolt ");
      return boltListItem.thread_num;
    }
    // Example: thread_num 10 with 4 task managers gives 10 % 4 = 2, so the result is (10 / 4 + 1)
    // * 4 = 12. A thread_num of 8 stays 8.
    if (this.taskManagerCount > 0) {
      if (boltListItem.thread_num % this.taskManagerCount == 0) {
        return boltListItem.thread_num;
      } else {
        // round up to the next multiple of the task manager count
        return (boltListItem.thread_num / this.taskManagerCount + 1) * this.taskManagerCount;
      }
    }
    return boltListItem.thread_num;
  }

  @Override
  protected Config createConfig(String name) {
    Config config = super.createConfig(name);
    // Picks Storm's JSON multilang serializer only when the YAML asks for the JSON serializer;
    // otherwise the base config is kept.
    if (JSON_SERIALIZER.equals(tc.serializer)) {
      config.put(Config.TOPOLOGY_MULTILANG_SERIALIZER, "backtype.storm.multilang.JsonSerializer");
    }
    return config;
  }

  /**
   * The name parameter is not read. Every argument, not just -yn and -yr, becomes the YARN command
   * line.
   */
  protected void wrap4yarn(String name, FlinkTopology flinkTopology, String[] args) {
    if (isOnYarnMode()) {
      YarnConfig yarnConfig = new YarnConfig();
      // The full argument array is forwarded to YARN.
      String[] flinkYarnArgs = Arrays.copyOfRange(args, 0, args.length);
      yarnConfig.setCmdArgs(new ArrayList<>(Arrays.asList(flinkYarnArgs)));
      yarnConfig.setFlinkConfDir(flinkConfDir);
      flinkTopology.setYarnConfig(yarnConfig);
    }
  }

  @Override
  public void submitTopology(String[] args) throws Exception {

    loadProperty();

    initTopologyConfig(yamlConf);

    wrapConfig4flink();

    // Before the builder: getBoltThreadNum reads the task manager count that -yn gives.
    if (isOnYarnMode()) {
      parseResourcesConfig(args);
    }

    TopologyBuilder topologyBuilder = createTopologyBuilder();

    FlinkTopology flinkTopology = FlinkTopology.createTopology(topologyBuilder);

    Config config = createConfig(clusterName);

    // Must follow createTopology, because it sets the YARN config on that topology object.
    wrap4yarn(clusterName, flinkTopology, args);

    config.put(Config.TOPOLOGY_NAME, tc.topology_name);
    config.put("current_resources", resourcesConfig);

    // 0 means cluster submission, honouring the detached property. Any other value runs locally,
    // blocks for topology_standalone_time seconds, then shuts the local cluster down.
    if (tc.topology_standalone_mode == 0) {
      LOG.info("flinkTopology = {}", flinkTopology);

      fillJobManagerPath(config);

      flinkTopology.setDetached(detached);
      FlinkSubmitter.submitTopology(tc.topology_name, config, flinkTopology);
    } else {
      LOG.info("Run in local mode and flinkTopology = {}", flinkTopology);
      flinkTopology.setDetached(false);
      flinkTopology.setLocalMode();
      FlinkSubmitter.submitTopology(tc.topology_name, config, flinkTopology);
      Utils.sleep(tc.topology_standalone_time * 1000);
      flinkTopology.shutdownLocalCluster();
    }
  }

  private boolean isOnYarnMode() {
    return true;
  }


  /**
   * '#' is swapped for a space in each argument, so one argument can carry spaces through
   * launchers that split on whitespace.
   */
  public static void main(String[] args) throws Exception {
    String[] newArgs = new String[args.length];
    for (int i = 0; i < args.length; i++) {
      newArgs[i] = args[i].replace('#', ' ');
    }
    FlinkJStormTopology flinkStormTopology = new FlinkJStormTopology();
    flinkStormTopology.submitTopology(newArgs);
  }

}
