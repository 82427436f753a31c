package storm.kafka;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.flink.runtime.jobgraph.JobGraph;
import org.apache.flink.runtime.jobgraph.JobVertex;
import org.apache.flink.util.InstantiationUtil;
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
   * (the containers hold no Flink distribution), so the deployment ends in an exception. The staged
   * job graph gives each bolt its thread_num rounded up to a multiple of -yn, unless
   * reset_bolt_thread is "false".
   */
  @Test
  void yarnModeSubmitsApplicationWithRoundedBoltParallelism(@TempDir Path dir) throws Exception {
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
      String bolt = "    - {script_name: " + dir.resolve("file_bolt.py")
          + ", group_list: [{group_type: shuffle, stream_from: [lines]}], ";
      // appended to the bolt list: beside writer (thread_num 1), two more bolts
      properties(TopologyJobsTest.topologyYaml(dir, "json", 0, 0, bolt + "bolt_name: even, thread_num: 6}",
          bolt + "bolt_name: kept, thread_num: 2, args: {reset_bolt_thread: 'false'}}"), "yarn", flinkConfDir);

      Exception failed = assertThrows(Exception.class,
          () -> FlinkJStormTopology.main(new String[] {"-yn", "3", "-yqu", "default", "-ynm", "lines#on#yarn"}));

      yarnClient.init(yarn.getConfig());
      yarnClient.start();
      ApplicationReport app = yarnClient.getApplications().get(0);
      assertEquals("lines on yarn", app.getName(), String.valueOf(failed));
      assertEquals("default", app.getQueue());
      assertNotNull(app.getCurrentApplicationAttemptId());
      // the staged job graph: uploaded from a temp file <application id><digits>.tmp (the config's is
      // <application id>-config.yaml<digits>.tmp)
      String id = app.getApplicationId().toString();
      Path staged;
      try (Stream<Path> files = Files.list(dir.resolve(".flink").resolve(id))) {
        staged = files.filter(file -> file.getFileName().toString().matches(id + "\\d+\\.tmp")).findFirst().orElseThrow();
      }
      JobGraph jobGraph;
      try (InputStream in = Files.newInputStream(staged)) {
        jobGraph = InstantiationUtil.deserializeObject(in, getClass().getClassLoader());
      }
      Map<String, Integer> parallelism = Stream.of(jobGraph.getVerticesAsArray())
          .collect(Collectors.toMap(JobVertex::getName, JobVertex::getParallelism));
      assertEquals(3, parallelism.get("writer"), String.valueOf(parallelism));
      assertEquals(6, parallelism.get("even"));
      assertEquals(2, parallelism.get("kept"));
    } finally {
      yarnClient.stop();
      yarn.stop();
    }
  }
}
