package org.apache.flink.jstorm.wrappers;

import backtype.storm.generated.ComponentCommon;
import backtype.storm.generated.StormTopology;
import backtype.storm.generated.StreamInfo;
import backtype.storm.task.TopologyContext;
import backtype.storm.tuple.Fields;
import backtype.storm.utils.Utils;

import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The Storm task layout of a topology run as a Flink job: every component gets as many tasks as
 * Flink subtasks, numbered from 1 in component-name order, so that subtask i of a component is
 * its task with index i. Builds the TopologyContext and the configuration of each task.
 */
public class TopologyTasks implements Serializable {
  private final String topologyId;
  private final StormTopology topology;
  private final Map<Integer, String> taskToComponent = new HashMap<>();
  private final Map<String, List<Integer>> componentToSortedTasks = new HashMap<>();
  private final Map<String, Map<String, Fields>> componentToStreamToFields = new HashMap<>();

  public TopologyTasks(String topologyId, StormTopology topology, Map<String, Integer> parallelism) {
    this.topologyId = topologyId;
    this.topology = topology;
    int next = 1;
    for (Map.Entry<String, Integer> component : new TreeMap<>(parallelism).entrySet()) {
      List<Integer> tasks = new ArrayList<>();
      for (int i = 0; i < component.getValue(); i++, next++) {
        tasks.add(next);
        taskToComponent.put(next, component.getKey());
      }
      componentToSortedTasks.put(component.getKey(), tasks);
      Map<String, Fields> streams = new HashMap<>();
      for (Map.Entry<String, StreamInfo> stream : common(topology, component.getKey()).get_streams().entrySet()) {
        streams.put(stream.getKey(), new Fields(stream.getValue().get_output_fields()));
      }
      componentToStreamToFields.put(component.getKey(), streams);
    }
  }

  public static ComponentCommon common(StormTopology topology, String component) {
    return topology.get_spouts().containsKey(component)
        ? topology.get_spouts().get(component).get_common()
        : topology.get_bolts().get(component).get_common();
  }

  public int taskId(String component, int index) {
    return componentToSortedTasks.get(component).get(index);
  }

  /**
   * The configuration a task sees, as in a Storm worker: the Storm defaults, then the topology
   * configuration, then the component's own. There is no JStorm topology master, so the cluster
   * mode is local.
   */
  public static Map<String, Object> taskConf(Map<String, Object> topologyConf, Map<String, Object> componentConf) {
    Map<String, Object> conf = new HashMap<>(Utils.readStormConfig());
    conf.putAll(topologyConf);
    if (componentConf != null) {
      conf.putAll(componentConf);
    }
    conf.put("storm.cluster.mode", "local");
    return conf;
  }

  /** The context of task {@code index} of a component; the working directory is its code dir, a new temporary directory its pid dir. */
  public TopologyContext context(Map<String, Object> conf, String component, int index) throws IOException {
    int taskId = taskId(component, index);
    String pidDir = Files.createTempDirectory("storm-task-" + taskId + "-pids").toString();
    return new TopologyContext(topology, conf, taskToComponent, componentToSortedTasks, componentToStreamToFields,
        topologyId, System.getProperty("user.dir"), pidDir, taskId, null, new ArrayList<>(taskToComponent.keySet()),
        new HashMap<>(), new HashMap<>(), new HashMap<>(), new HashMap<>(), null, null);
  }
}
