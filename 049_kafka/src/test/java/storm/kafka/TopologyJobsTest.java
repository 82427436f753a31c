package storm.kafka;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import backtype.storm.Config;
import backtype.storm.generated.StormTopology;

import com.bytedance.jstorm.Submitter;

import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * J1: Topology.main builds the shell topology of a YAML file and runs it on jstorm-core's
 * LocalCluster (mode 1) or hands it to the configured Submitter (mode 0). The test spout emits
 * line-0..line-4, the test bolt appends each to out.txt (python3 of Debian, with python3-msgpack).
 */
class TopologyJobsTest {
  static final List<String> LINES = List.of("line-0", "line-1", "line-2", "line-3", "line-4");

  /**
   * Copies the test scripts into dir (a path without "kafka", which would make them Kafka spouts)
   * and writes topology.yaml beside them: local runs last the given seconds, extra lines are added
   * at the end (indented, they continue the bolt list).
   */
  static Path topologyYaml(Path dir, String serializer, int mode, int seconds, String... extra) throws IOException {
    for (String script : List.of("multilang.py", "lines_spout.py", "file_bolt.py")) {
      try (InputStream in = TopologyJobsTest.class.getResourceAsStream(script)) {
        Files.copy(in, dir.resolve(script));
      }
    }
    List<String> yaml = new ArrayList<>(List.of(
        "topology_name: lines", "topology_worker_num: 1", "topology_standalone_mode: " + mode,
        "topology_standalone_time: " + seconds, "serializer: " + serializer, "common_args: {}",
        "spout:", "  spout_list:", "    - spout_name: lines",
        "      script_name: " + dir.resolve("lines_spout.py"), "      interpreter: /usr/bin/python3",
        "      output_fields: [line]", "      args: {partition: 1, count: 5, prefix: line}",
        "bolt:", "  bolt_list:", "    - bolt_name: writer",
        "      script_name: " + dir.resolve("file_bolt.py"), "      interpreter: /usr/bin/python3",
        "      group_list: [{group_type: shuffle, stream_from: [lines]}]",
        "      args: {out_file: " + dir.resolve("out.txt") + "}"));
    yaml.addAll(List.of(extra));
    return Files.write(dir.resolve("topology.yaml"), yaml);
  }

  private static String log(Path dir) {
    try {
      return Files.readString(dir.resolve("run.log"));
    } catch (IOException e) {
      return e.toString();
    }
  }

  static List<String> output(Path dir) throws IOException {
    Path out = dir.resolve("out.txt");
    return Files.exists(out) ? Files.readAllLines(out) : List.of();
  }

  /**
   * Mode 1 in a JVM of its own, as users start it: when the topology is killed, jstorm-core's task
   * shutdown takes the shell bolt's closed pipe for a fatal error and halts the JVM. The local
   * cluster delivers the first tuples some 10 to 20 s after the start, so the run lasts 30 s.
   */
  @Test
  void localModeRunsShellTopologyWithJsonAndMsgpack(@TempDir Path tmp) throws Exception {
    for (String serializer : List.of("json", "msgpack")) {
      Path dir = Files.createDirectory(tmp.resolve(serializer));
      List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java"));
      command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
      command.addAll(List.of("-cp", System.getProperty("java.class.path"), Topology.class.getName(),
          topologyYaml(dir, serializer, 1, 30).toString(), "local"));
      Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true)
          .redirectOutput(dir.resolve("run.log").toFile()).start();
      assertTrue(process.waitFor(180, TimeUnit.SECONDS), "Topology.main did not end");
      assertEquals(LINES, output(dir), () -> serializer + ":\n" + log(dir));
    }
  }

  @Test
  void clusterModeHandsTopologyToSubmitter(@TempDir Path dir) throws Exception {
    Path yaml = topologyYaml(dir, "msgpack", 0, 0, "topology_submitter_class: " + RecordingSubmitter.class.getName());
    Topology.main(new String[] {yaml.toString(), "cluster_a"});
    assertEquals(System.getenv().getOrDefault("JSTORM_JOB_OWNER", Topology.DEFAULT_USER), RecordingSubmitter.user);
    assertEquals("lines", RecordingSubmitter.name);
    assertEquals(Topology.MSGPACK_SERIALIZER_CLASS, RecordingSubmitter.conf.get(Config.TOPOLOGY_MULTILANG_SERIALIZER));
    assertEquals(Files.readString(yaml), RecordingSubmitter.conf.get("topology.yaml"));
    assertEquals(Map.of("lines", 1), ((Map) RecordingSubmitter.conf.get("topology.extra.info")).get("spout"));
    assertEquals(1, RecordingSubmitter.topology.get_spouts().get("lines").get_common().get_parallelism_hint());
    assertTrue(RecordingSubmitter.topology.get_bolts().get("writer").get_common().get_inputs().keySet()
        .stream().anyMatch(input -> input.get_componentId().equals("lines")));
  }

  public static class RecordingSubmitter implements Submitter {
    static String user;
    static String name;
    static Map conf;
    static StormTopology topology;

    @Override
    public void submitTopology(String user, String name, Map conf, StormTopology topology) {
      RecordingSubmitter.user = user;
      RecordingSubmitter.name = name;
      RecordingSubmitter.conf = conf;
      RecordingSubmitter.topology = topology;
    }
  }
}
