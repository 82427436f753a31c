package storm.kafka;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;

import org.apache.hadoop.yarn.api.records.ApplicationReport;
import org.apache.hadoop.yarn.client.api.YarnClient;
import org.apache.hadoop.yarn.conf.YarnConfiguration;
import org.apache.hadoop.yarn.server.MiniYARNCluster;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J2: FlinkJStormTopology.main runs the YAML topology as a Flink job, locally or on YARN. */
class FlinkJStormTopologyTest {

  @AfterEach
  void clearProperties() {
    List.of("yamlConf", "clusterName", "flinkConfDir").forEach(System::clearProperty);
  }

  private static void properties(Path yaml, String clusterName, Path flinkConfDir) {
    System.setProperty("yamlConf", yaml.toString());
    System.setProperty("clusterName", clusterName);
    System.setProperty("flinkConfDir", flinkConfDir.toString());
  }

  @Test
  void localModeRunsTopologyOnMiniCluster(@TempDir Path dir) throws Exception {
    properties(TopologyJobsTest.topologyYaml(dir, "msgpack", 1, 8), "local", dir);
    FlinkJStormTopology.main(new String[0]);
    assertEquals(TopologyJobsTest.LINES, TopologyJobsTest.output(dir));
  }

  /**
   * Mode 0 submits a per-job Flink cluster to YARN with the -y options. The mini ResourceManager
   * accepts the application and launches its master container; the master can't start there
   * (the containers hold no Flink distribution), so the deployment ends in an exception.
   */
  @Test
  void yarnModeSubmitsApplicationToResourceManager(@TempDir Path dir) throws Exception {
    YarnConfiguration yarnConfig = new YarnConfiguration();
    yarnConfig.setInt(YarnConfiguration.YARN_MINICLUSTER_NM_PMEM_MB, 4096);
    yarnConfig.setInt(YarnConfiguration.NM_VCORES, 8);
    yarnConfig.setBoolean(YarnConfiguration.NM_DISK_HEALTH_CHECK_ENABLE, false);
    MiniYARNCluster yarn = new MiniYARNCluster("049_kafka", 1, 1, 1);
    yarn.init(yarnConfig);
    yarn.start();
    YarnClient yarnClient = YarnClient.createYarnClient();
    try {
      Path flinkConfDir = Files.createDirectory(dir.resolve("conf"));
      // flink.yarn.* keys reach the YARN client; the short connect wait ends the deployment-failure
      // hook quickly at JVM exit, when the mini cluster is gone
      Files.write(flinkConfDir.resolve("config.yaml"), List.of(
          "jobmanager.memory.process.size: 1024m", "taskmanager.memory.process.size: 1024m",
          "yarn.staging-directory: " + dir,
          "flink.yarn.resourcemanager.address: " + yarn.getConfig().get(YarnConfiguration.RM_ADDRESS),
          "flink.yarn.resourcemanager.connect.max-wait.ms: 2000", "flink.hadoop.ipc.client.connect.max.retries: 1"));
      properties(TopologyJobsTest.topologyYaml(dir, "json", 0, 0), "yarn", flinkConfDir);

      Exception failed = assertThrows(Exception.class,
          () -> FlinkJStormTopology.main(new String[] {"-yn", "2", "-yqu", "default", "-ynm", "lines#on#yarn"}));

      yarnClient.init(yarn.getConfig());
      yarnClient.start();
      ApplicationReport app = yarnClient.getApplications().get(0);
      assertEquals("lines on yarn", app.getName(), String.valueOf(failed));
      assertEquals("default", app.getQueue());
      assertNotNull(app.getCurrentApplicationAttemptId());
    } finally {
      yarnClient.stop();
      yarn.stop();
    }
  }

  @Test
  void boltParallelismRoundsUpToTaskManagerCount() {
    FlinkJStormTopology topology = new FlinkJStormTopology();
    topology.taskManagerCount = 4;
    TopologyConfig.BoltListItem bolt = new TopologyConfig.BoltListItem();
    bolt.args = new HashMap<>();
    bolt.thread_num = 5;
    assertEquals(8, topology.getBoltThreadNum(bolt));
    bolt.thread_num = 8;
    assertEquals(8, topology.getBoltThreadNum(bolt));
    bolt.args.put(FlinkJStormTopology.RESET_BOLT_THREAD, "false");
    bolt.thread_num = 5;
    assertEquals(5, topology.getBoltThreadNum(bolt));
  }
}
