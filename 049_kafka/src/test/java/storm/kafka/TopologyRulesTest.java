/*
 * Checks launcher rules by calling them directly: small YAML files written to a JUnit temp folder
 * are parsed through TopologyConfig, partition lists and shell commands come from its static
 * helpers, and a spout's partition share is read back from task contexts made by TopologyTasks.
 * Each test stands alone, and parse overwrites the same t.yaml every time it is called.
 */
package storm.kafka;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import backtype.storm.Config;
import backtype.storm.topology.TopologyBuilder;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.flink.jstorm.wrappers.TopologyTasks;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J3 and the rules the launcher rests on: YAML sections, partition ranges, shell quoting, partition split. */
class TopologyRulesTest {

  @Test
  void exceptionMainAlwaysThrows() {
    // ExceptionMain.main must throw even with no arguments, and with exactly this message.
    RuntimeException e = assertThrows(RuntimeException.class, () -> ExceptionMain.main(new String[0]));
    assertEquals("Can't access here.", e.getMessage());
  }

  /**
   * Writes the given lines as t.yaml, one per line and replacing any earlier copy, and returns the
   * config only after parse() has run, so callers can read its sections at once.
   */
  private static TopologyConfig parse(Path dir, String... lines) throws Exception {
    Path yaml = Files.write(dir.resolve("t.yaml"), List.of(lines));
    TopologyConfig config = new TopologyConfig(yaml.toString());
    config.parse();
    return config;
  }

  /**
   * One spout whose partition_range mixes a string range with a bare number; the tests below
   * expect it to give partitions 0, 1, 2 and 5.
   */
  private static final String SPOUT = "spout: {spout_list: [{spout_name: s, script_name: /s.py, output_fields: [a],"
      + " args: {partition_range: ['0-2', 5]}}]}";

  @Test
  void yamlNeedsCommonArgsAndBoltGroupList(@TempDir Path dir) throws Exception {
    // Without a common_args section, parsing is expected to fail with a NullPointerException,
    // while a bolt item with no group_list fails with a RuntimeException wrapping an IOException.
    assertThrows(NullPointerException.class, () -> parse(dir, "topology_worker_num: 1", "bolt: {}", SPOUT));
    RuntimeException noGroups = assertThrows(RuntimeException.class, () -> parse(dir, "topology_worker_num: 1",
        "common_args: {}", "bolt: {bolt_list: [{bolt_name: b, script_name: /b.py}]}", SPOUT));
    assertInstanceOf(java.io.IOException.class, noGroups.getCause());
  }

  @Test
  void boltArgsCarryTheItemsOwnScriptName(@TempDir Path dir) throws Exception {
    TopologyConfig config = parse(dir, "topology_worker_num: 1", "common_args: {}",
        "bolt: {common_args: {script_name: /common.py}, bolt_list: [{bolt_name: b, script_name: /b.py,"
            + " group_list: [{group_type: shuffle, stream_from: [s]}]}]}", SPOUT);
    // The bolt-level common_args carry script_name /common.py, yet each item's args must end up
    // with the item's own /b.py.
    assertEquals("/b.py", config.bolt_config.bolt_list.get(0).args.get("script_name"));
  }

  @Test
  void partitionRangeGivesPartitionsAndThreads(@TempDir Path dir) throws Exception {
    TopologyConfig config = parse(dir, "topology_worker_num: 1", "common_args: {}", "bolt: {}", SPOUT);
    TopologyConfig.SpoutListItem spout = config.spout_config.spout_list.get(0);
    assertEquals(List.of(0, 1, 2, 5), spout.partitionList);
    // thread_num follows the number of partitions, one thread for each of the four.
    assertEquals(4, spout.thread_num);
    // Worked case: the number 1 stays 1, '0-2' expands to 0, 1 and 2, while the descending '5-3'
    // and the unparsable 'x' add nothing, so the result is [1, 0, 1, 2].
    assertEquals(List.of(1, 0, 1, 2), TopologyConfig.parseKafkaPartitions(List.of(1, "0-2", "5-3", "x")));
  }

  @Test
  void shellCommandKeepsJsonWithSingleQuoteAsOneWord() throws Exception {
    Map<String, Object> args = Map.of("name", "it's \"quoted\" $HOME");
    String[] command = TopologyConfig.buildShellCommand("echo", "script.py", args, true);
    Process echo = new ProcessBuilder(command).start();
    String printed = new String(echo.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
    // ProcessBuilder starts echo without a shell, so echo prints the array elements joined by
    // spaces; the JSON after the first brace must parse back to the same map, with the single
    // quote, the double quotes and $HOME intact.
    assertEquals("-B script.py --args ", printed.substring(0, printed.indexOf('{')));
    assertEquals(args, new Gson().fromJson(printed.substring(printed.indexOf('{')), Map.class));
  }

  @Test
  void partitionsSplitOverSpoutTasksEarlierTasksTakeTheRemainder() throws Exception {
    TopologyConfig.SpoutListItem item = new TopologyConfig.SpoutListItem();
    item.script_name = "/kafka_spout.py";
    item.args = new HashMap<>();
    item.partition_cnt = 10;
    item.thread_num = 4;
    item.kafka_spout_ext = 0;
    GeneralShellSpout spout = new GeneralShellSpout(item, new String[0]);
    TopologyBuilder builder = new TopologyBuilder();
    builder.setSpout("s", spout, 4);
    TopologyTasks tasks = new TopologyTasks("t", builder.createTopology(), Map.of("s", 4));
    List<Object> starts = new ArrayList<>();
    List<Object> counts = new ArrayList<>();
    for (int index = 0; index < 4; index++) {
      Map<String, Object> conf = new HashMap<>();
      // Each of the four task indexes gets its own context, and fillPartitionInfo writes that
      // task's first partition under index and the size of its share under partition_num.
      spout.fillPartitionInfo(conf, tasks.context(TopologyTasks.taskConf(new Config(), null), "s", index));
      starts.add(conf.get("index"));
      counts.add(conf.get("partition_num"));
    }
    // Worked case: 10 partitions over 4 tasks is 2 each with 2 left over, so tasks 0 and 1 take 3
    // and tasks 2 and 3 take 2, starting at 0, 3, 6 and 8.
    assertEquals(List.of(0, 3, 6, 8), starts);
    assertEquals(List.of(3, 3, 2, 2), counts);
  }

  @Test
  void unknownSerializerIsRefused() {
    RuntimeException e = assertThrows(RuntimeException.class, () -> new Topology().setSerializer(new Config(), "xml"));
    // The message must name the refused serializer and list the accepted ones: json, msgpack and
    // custombin.
    assertEquals("Unknown serivalizer: xml. Known: json, msgpack, custombin", e.getMessage());
  }
}
