/*
 * Wraps a StormTopology with deployment flags (local or YARN, detached or attached) that
 * FlinkSubmitter reads. translate first computes a parallelism per component, then adds every
 * spout as a source and repeatedly adds each bolt whose inputs all exist, joining its grouped
 * inputs with union. All components share one TopologyTasks instance built from the parallelism
 * map. In local mode the submitter stores the job client through setLocalJob, and
 * shutdownLocalCluster later uses it to cancel the job.
 */
package org.apache.flink.jstorm.api;

import backtype.storm.Config;
import backtype.storm.generated.Bolt;
import backtype.storm.generated.ComponentCommon;
import backtype.storm.generated.GlobalStreamId;
import backtype.storm.generated.Grouping;
import backtype.storm.generated.SpoutSpec;
import backtype.storm.generated.StormTopology;
import backtype.storm.topology.IRichBolt;
import backtype.storm.topology.IRichSpout;
import backtype.storm.topology.TopologyBuilder;
import backtype.storm.tuple.Fields;
import backtype.storm.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.apache.flink.api.common.functions.Partitioner;
import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.api.java.functions.KeySelector;
import org.apache.flink.core.execution.JobClient;
import org.apache.flink.jstorm.util.YarnConfig;
import org.apache.flink.jstorm.wrappers.BoltOperator;
import org.apache.flink.jstorm.wrappers.SpoutSource;
import org.apache.flink.jstorm.wrappers.StormRecord;
import org.apache.flink.jstorm.wrappers.TopologyTasks;
import org.apache.flink.streaming.api.datastream.DataStream;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;

import shade.storm.org.json.simple.JSONValue;

/**
 * A Storm topology to be run as a Flink job (see FlinkSubmitter). Each spout becomes a source and
 * each bolt an operator, with the component's parallelism hint (capped by
 * topology.max.task.parallelism when set). Groupings map to Flink partitionings: shuffle and none
 * to rebalance, local-or-shuffle and local-first to rescale, fields to a hash of the grouped
 * values, global (fields on no field) to global, all to broadcast. Direct and custom groupings
 * are not supported.
 */
public class FlinkTopology {
  /**
   * Built once from the builder and never replaced; all translation and parallelism reads go
   * through it.
   */
  private final StormTopology topology;
  private YarnConfig yarnConfig;
  /**
   * Starts as true, so a topology runs detached unless setDetached(false) is called.
   */
  private boolean detached = true;
  private boolean localMode;
  /**
   * Null until the submitter stores the local job, and null again after shutdownLocalCluster.
   */
  private JobClient localJob;

  private FlinkTopology(StormTopology topology) {
    this.topology = topology;
  }

  public static FlinkTopology createTopology(TopologyBuilder builder) {
    return new FlinkTopology(builder.createTopology());
  }

  public StormTopology getStormTopology() {
    return topology;
  }

  public YarnConfig getYarnConfig() {
    return yarnConfig;
  }

  public void setYarnConfig(YarnConfig yarnConfig) {
    this.yarnConfig = yarnConfig;
  }

  public boolean isDetached() {
    return detached;
  }

  public void setDetached(boolean detached) {
    this.detached = detached;
  }

  public boolean isLocalMode() {
    return localMode;
  }

  /** Runs the topology on a Flink mini cluster in this process instead of YARN. */
  public void setLocalMode() {
    this.localMode = true;
  }

  void setLocalJob(JobClient localJob) {
    this.localJob = localJob;
  }

  /** Cancels the job run in local mode and waits until it has ended; its mini cluster then shuts down. */
  public void shutdownLocalCluster() throws Exception {
    if (localJob == null) {
      return;
    }
    // Cancellation is requested first, and the wait for the result follows.
    localJob.cancel().get();
    try {
      // The result of a cancelled job completes exceptionally, so the ExecutionException is the
      // normal ending and is swallowed.
      localJob.getJobExecutionResult().get();
    } catch (ExecutionException cancelled) {
      // the job ends as cancelled
    }
    // Clearing the handle makes a second shutdown call return at once.
    localJob = null;
  }

  /** The parallelism of every component: its hint, at most topology.max.task.parallelism. */
  Map<String, Integer> parallelism(Map<String, Object> conf) {
    // Read as a Number so that any boxed numeric value works; null means no cap.
    Number max = (Number) conf.get(Config.TOPOLOGY_MAX_TASK_PARALLELISM);
    Map<String, Integer> parallelism = new LinkedHashMap<>();
    Map<String, ComponentCommon> commons = new LinkedHashMap<>();
    topology.get_spouts().forEach((id, spout) -> commons.put(id, spout.get_common()));
    topology.get_bolts().forEach((id, bolt) -> commons.put(id, bolt.get_common()));
    commons.forEach((id, common) -> {
      // A component without a hint gets 1. With hint 8 and a cap of 4, the component gets 4; with
      // hint 2 and the same cap, it gets 2.
      int hint = common.is_set_parallelism_hint() ? common.get_parallelism_hint() : 1;
      parallelism.put(id, max == null ? hint : Math.min(hint, max.intValue()));
    });
    return parallelism;
  }

  /** Adds the topology's sources and operators to the environment. */
  void translate(StreamExecutionEnvironment env, String name, Map<String, Object> conf) {
    Map<String, Integer> parallelism = parallelism(conf);
    // One TopologyTasks instance is shared by every source and operator built below.
    TopologyTasks tasks = new TopologyTasks(name, topology, parallelism);
    TypeInformation<StormRecord> type = TypeInformation.of(StormRecord.class);
    Map<String, DataStream<StormRecord>> outputs = new HashMap<>();
    for (Map.Entry<String, SpoutSpec> spout : topology.get_spouts().entrySet()) {
      String id = spout.getKey();
      IRichSpout object = (IRichSpout) Utils.javaDeserialize(spout.getValue().get_spout_object().get_serialized_java());
      // The task conf is derived from the topology conf and the component's JSON conf, which is
      // null when the component has none.
      Map<String, Object> taskConf = TopologyTasks.taskConf(conf, componentConf(spout.getValue().get_common()));
      outputs.put(id, env.addSource(new SpoutSource(object, id, tasks, taskConf), id, type)
          .setParallelism(parallelism.get(id)));
    }
    // Bolts are added in passes. If bolt B reads from bolt A but comes first in this map, the
    // first pass skips B and adds A, and the second pass adds B.
    Map<String, Bolt> remaining = new LinkedHashMap<>(topology.get_bolts());
    while (!remaining.isEmpty()) {
      int before = remaining.size();
      // The loop runs over a copy because bolts are removed from remaining inside it.
      for (Map.Entry<String, Bolt> bolt : new ArrayList<>(remaining.entrySet())) {
        ComponentCommon common = bolt.getValue().get_common();
        // allMatch is true on an empty input set, so a bolt with no inputs passes here and is
        // rejected just below.
        if (!common.get_inputs().keySet().stream().allMatch(in -> outputs.containsKey(in.get_componentId()))) {
          continue;
        }
        if (common.get_inputs().isEmpty()) {
          throw new IllegalArgumentException("bolt " + bolt.getKey() + " has no inputs");
        }
        DataStream<StormRecord> input = null;
        for (Map.Entry<GlobalStreamId, Grouping> in : common.get_inputs().entrySet()) {
          DataStream<StormRecord> grouped = group(outputs.get(in.getKey().get_componentId()), in.getKey(), in.getValue());
          // A bolt with several inputs reads the union of its grouped streams.
          input = input == null ? grouped : input.union(grouped);
        }
        String id = bolt.getKey();
        IRichBolt object = (IRichBolt) Utils.javaDeserialize(bolt.getValue().get_bolt_object().get_serialized_java());
        Map<String, Object> taskConf = TopologyTasks.taskConf(conf, componentConf(common));
        outputs.put(id, input.transform(id, type, new BoltOperator(object, id, tasks, taskConf))
            .setParallelism(parallelism.get(id)));
        remaining.remove(id);
      }
      // A pass that adds no bolt means the rest read from a missing component or from each other,
      // and more passes would never finish.
      if (remaining.size() == before) {
        throw new IllegalArgumentException("bolts with unknown or cyclic inputs: " + remaining.keySet());
      }
    }
  }

  private static Map<String, Object> componentConf(ComponentCommon common) {
    // Returns null when the component carries no JSON conf.
    return common.is_set_json_conf() ? (Map<String, Object>) JSONValue.parse(common.get_json_conf()) : null;
  }

  private DataStream<StormRecord> group(DataStream<StormRecord> source, GlobalStreamId from, Grouping grouping) {
    String streamId = from.get_streamId();
    // A component's DataStream carries all of its streams, so only records of the subscribed
    // stream id pass. The filter runs with the parallelism of the producing component.
    DataStream<StormRecord> stream = source.filter(record -> streamId.equals(record.streamId))
        .setParallelism(source.getParallelism());
    switch (grouping.getSetField()) {
      case FIELDS:
        if (grouping.get_fields().isEmpty()) {
          return stream.global();
        }
        // Field names are resolved against the output fields declared for that stream by the
        // producing component.
        Fields declared = new Fields(TopologyTasks.common(topology, from.get_componentId())
            .get_streams().get(streamId).get_output_fields());
        int[] indices = grouping.get_fields().stream().mapToInt(declared::fieldIndex).toArray();
        // Records with equal values in the grouped fields get equal keys, and therefore the same
        // partition.
        return stream.partitionCustom(new HashPartitioner(), new FieldsKey(indices));
      case SHUFFLE:
      case NONE:
        return stream.rebalance();
      case LOCAL_OR_SHUFFLE:
      case LOCAL_FIRST:
        return stream.rescale();
      case ALL:
        return stream.broadcast();
      default:
        // This covers every other grouping kind, direct and custom among them.
        throw new UnsupportedOperationException(grouping.getSetField() + " grouping is not supported on Flink");
    }
  }

  /** The grouped values of a tuple. */
  private static class FieldsKey implements KeySelector<StormRecord, List<Object>> {
    private final int[] indices;

    FieldsKey(int[] indices) {
      this.indices = indices;
    }

    @Override
    public List<Object> getKey(StormRecord record) {
      // List.hashCode combines the element hashes in order, so equal grouped values give equal
      // hashes.
      List<Object> key = new ArrayList<>();
      for (int index : indices) {
        key.add(record.values.get(index));
      }
      return key;
    }
  }

  private static class HashPartitioner implements Partitioner<List<Object>> {
    @Override
    public int partition(List<Object> key, int numPartitions) {
      // floorMod keeps the result in 0 to numPartitions - 1 even for negative hashes; a hash of -7
      // with 4 partitions gives 1.
      return Math.floorMod(key.hashCode(), numPartitions);
    }
  }

  @Override
  public String toString() {
    return "FlinkTopology{spouts=" + topology.get_spouts().keySet() + ", bolts=" + topology.get_bolts().keySet()
        + ", localMode=" + localMode + ", detached=" + detached + "}";
  }
}
