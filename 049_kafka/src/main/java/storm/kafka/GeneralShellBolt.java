/*
 * Shell bolt that starts its script with a command line built separately for each task. The
 * command is built from a deep copy of the bolt's YAML entry plus taskId, log file and
 * local-failover flag. It is installed by reflection just before ShellBolt.prepare launches the
 * process.
 */
package storm.kafka;

import backtype.storm.task.OutputCollector;
import backtype.storm.task.ShellBolt;
import backtype.storm.task.TopologyContext;
import backtype.storm.topology.IRichBolt;
import backtype.storm.topology.OutputFieldsDeclarer;
import backtype.storm.tuple.Fields;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.SerializationUtils;

public class GeneralShellBolt extends ShellBolt implements IRichBolt {
  TopologyConfig.BoltListItem _conf;

  public GeneralShellBolt(TopologyConfig.BoltListItem conf, String[] command) {
    super(command);
    // The serialized clone gives each bolt its own copy, so the per-task argument map built in
    // prepare does not touch the caller's item.
    _conf = SerializationUtils.clone(conf);
  }

  @Override
  public void prepare(Map stormConf, TopologyContext context, OutputCollector collector) {
    // For a negative task id, the command passed to the constructor is used unchanged.
    if (context.getThisTaskId() >= 0) {
      Map<String, Object> thisArgs = new HashMap<String, Object>();
      thisArgs.putAll(_conf.args);
      thisArgs.put("taskId", context.getThisTaskId());

      String logFile = Util.getLogFile(stormConf.get("topology_name").toString());
      if (logFile != null) {
        thisArgs.put("log_file", logFile);
        stormConf.put("log_file", logFile);
      }

      // Defaults to true when the key is absent; a value that is present must be a Boolean or the
      // cast fails.
      boolean dontWriteBytecode = (Boolean)stormConf.getOrDefault("dont_write_bytecode", true);
      thisArgs.put("flink.localfailover",
          stormConf.getOrDefault("flink.localfailover", false));
      String cmd[] = TopologyConfig.buildShellCommand(
        _conf.interpreter, _conf.script_name, thisArgs, dontWriteBytecode);
      // ShellBolt has no setter for its command: set its _command field, which prepare reads.
      try {
        java.lang.reflect.Field commandField = ShellBolt.class.getDeclaredField("_command");
        commandField.setAccessible(true);
        commandField.set(this, cmd);
      } catch (ReflectiveOperationException e) {
        throw new RuntimeException(e);
      }
    }

    super.prepare(stormConf, context, collector);
  }

  @Override
  public void declareOutputFields(OutputFieldsDeclarer declarer) {
    if (_conf.output_fields != null)
      declarer.declare(new Fields(_conf.output_fields));
  }

  @Override
  public Map<String, Object> getComponentConfiguration() {
    // Returns the live args map itself, not a copy.
    return _conf.args;
  }
}
