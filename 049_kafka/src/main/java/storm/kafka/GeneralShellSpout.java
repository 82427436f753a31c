/*
 * Shell spout that, for each task, works out which Kafka partitions the task reads and then builds
 * its script command from that. It sets the command by reflection before ShellSpout.open starts
 * the process. Partition data is written into the shared args map first and then copied with
 * taskId, log file and failover flag into the command arguments.
 */
package storm.kafka;

import backtype.storm.spout.ShellSpout;
import backtype.storm.spout.SpoutOutputCollector;
import backtype.storm.task.TopologyContext;
import backtype.storm.topology.IRichSpout;
import backtype.storm.topology.OutputFieldsDeclarer;
import backtype.storm.tuple.Fields;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.SerializationUtils;

public class GeneralShellSpout extends ShellSpout implements IRichSpout {
  TopologyConfig.SpoutListItem _conf;

  public GeneralShellSpout(TopologyConfig.SpoutListItem conf, String[] command) {
    super(command);
    _conf = SerializationUtils.clone(conf);
  }

  /**
   * Writes "index" and, in the plain case, "partition_num" into conf, which open passes as
   * _conf.args. A thread_num of 0 throws ArithmeticException.
   */
  public void fillPartitionInfo(
      Map<String, Object> conf,
      TopologyContext context) {
    int mod_num = _conf.partition_cnt % _conf.thread_num;
    int part_per_thread = _conf.partition_cnt / _conf.thread_num;

    if (_conf.script_name.contains("multi_kafka_spout.py")) {
      // multi_kafka_spout always uses the plain task index
      conf.put("index", context.getThisTaskIndex());
    } else if (_conf.kafka_spout_ext == 0) {
      // Spreads partition_cnt over thread_num tasks, giving the first mod_num tasks one extra.
      // Example: 10 partitions and 4 tasks give per_thread 2 and mod 2, so tasks 0 to 3 start at
      // 0, 3, 6 and 8 with counts 3, 3, 2 and 2.
      conf.put("index", calcStartIndex(context.getThisTaskIndex(), part_per_thread, mod_num));
      conf.put("partition_num", calcPartitionNum(context.getThisTaskIndex(), part_per_thread, mod_num));
    } else { //kafka_spout_ext != 0
      if (_conf.isPartitionRangeConfigured) {
        // partitionList is indexed by task index, so it needs at least as many entries as there
        // are tasks.
        int index = _conf.partitionList.get(context.getThisTaskIndex());
        conf.put("index", index);
      } else {
        conf.put("index", context.getThisTaskIndex());
      }
    }
  }

  @Override
  public void open(Map stormConf, TopologyContext context, SpoutOutputCollector collector) {
    if (context.getThisTaskId() >= 0) {
      Map<String, Object> thisArgs = new HashMap<String, Object>();
      // Must run before putAll so the per-task index reaches the command line.
      fillPartitionInfo(_conf.args, context);
      thisArgs.putAll(_conf.args);
      thisArgs.put("taskId", context.getThisTaskId());

      String logFile = Util.getLogFile(stormConf.get("topology_name").toString());
      if (logFile != null) {
        thisArgs.put("log_file", logFile);
        stormConf.put("log_file", logFile);
      }

      boolean dontWriteBytecode = (Boolean)stormConf.getOrDefault("dont_write_bytecode", true);
      thisArgs.put("flink.localfailover", stormConf.getOrDefault("flink.localfailover", false));
      String cmd[] = TopologyConfig.buildShellCommand(
          _conf.interpreter, _conf.script_name, thisArgs, dontWriteBytecode);
      // ShellSpout has no setter for its command: set its _command field, which open reads.
      try {
        java.lang.reflect.Field commandField = ShellSpout.class.getDeclaredField("_command");
        commandField.setAccessible(true);
        commandField.set(this, cmd);
      } catch (ReflectiveOperationException e) {
        throw new RuntimeException(e);
      }
    }

    super.open(stormConf, context, collector);
  }

  @Override
  public void ack(Object msgId) {
  }

  @Override
  public void fail(Object msgId) {
  }

  @Override
  public void declareOutputFields(OutputFieldsDeclarer declarer) {
    if (_conf.output_fields != null)
      declarer.declare(new Fields(_conf.output_fields));
  }

  @Override
  public Map<String, Object> getComponentConfiguration() {
    return _conf.args;
  }

  /**
   * Each earlier task with an extra partition shifts the start by one, and there are at most
   * mod_num such tasks. Example: idx 3, per_thread 2, mod_num 2 gives 3 * 2 + 2 = 8.
   */
  private int calcStartIndex (int idx, int per_thread, int mod_num) {
    int offset = Math.min(idx, mod_num);
    return idx * per_thread + offset;
  }
  /**
   * Tasks with an index below mod_num take one partition more than per_thread.
   */
  private int calcPartitionNum (int idx, int per_thread, int mod_num) {
    return idx < mod_num ? per_thread + 1 : per_thread;
  }
}
