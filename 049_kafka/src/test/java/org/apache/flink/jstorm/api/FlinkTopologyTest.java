/*
 * Both tests build a small Storm topology with TopologyBuilder and pass it through FlinkTopology
 * into a Flink StreamExecutionEnvironment. The first inspects the resulting StreamGraph, node by
 * node; the second expects the translation call itself to throw. The spout and bolts do nothing
 * when run; only their declared output fields and groupings matter here.
 */
package org.apache.flink.jstorm.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import backtype.storm.Config;
import backtype.storm.spout.SpoutOutputCollector;
import backtype.storm.task.OutputCollector;
import backtype.storm.task.TopologyContext;
import backtype.storm.topology.OutputFieldsDeclarer;
import backtype.storm.topology.TopologyBuilder;
import backtype.storm.topology.base.BaseRichBolt;
import backtype.storm.topology.base.BaseRichSpout;
import backtype.storm.tuple.Fields;
import backtype.storm.tuple.Tuple;

import java.util.Map;

import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.flink.streaming.api.graph.StreamGraph;
import org.apache.flink.streaming.api.graph.StreamNode;
import org.apache.flink.streaming.runtime.partitioner.BroadcastPartitioner;
import org.apache.flink.streaming.runtime.partitioner.CustomPartitionerWrapper;
import org.apache.flink.streaming.runtime.partitioner.GlobalPartitioner;
import org.apache.flink.streaming.runtime.partitioner.RebalancePartitioner;
import org.apache.flink.streaming.runtime.partitioner.RescalePartitioner;
import org.junit.jupiter.api.Test;

/** The topology → Flink job translation J2 rests on: groupings, parallelism caps, unsupported groupings. */
class FlinkTopologyTest {

  @Test
  void groupingsBecomePartitioningsAndParallelismIsCapped() {
    TopologyBuilder builder = new TopologyBuilder();
    // The spout is the single upstream of every bolt below, so each bolt node has exactly one
    // in-edge.
    builder.setSpout("s", new KeyValueSpout(), 2);
    builder.setBolt("shuffle", new NoopBolt(), 2).shuffleGrouping("s");
    // Asks for 3 tasks while the cap set below is 2, so this is the bolt that shows the cap.
    builder.setBolt("fields", new NoopBolt(), 3).fieldsGrouping("s", new Fields("v"));
    builder.setBolt("all", new NoopBolt(), 2).allGrouping("s");
    builder.setBolt("global", new NoopBolt(), 2).globalGrouping("s");
    // A local-or-shuffle grouping is expected to become a rescale partitioning, as the map below
    // states.
    builder.setBolt("local", new NoopBolt(), 2).localOrShuffleGrouping("s");
    StreamExecutionEnvironment env = StreamExecutionEnvironment.getExecutionEnvironment();
    Config conf = new Config();
    // The cap every translated bolt's parallelism is checked against.
    conf.setMaxTaskParallelism(2);
    FlinkTopology.createTopology(builder).translate(env, "t", conf);
    StreamGraph graph = env.getStreamGraph();
    // Keys are bolt ids, matched against the stream nodes' operator names; the spout's node is not
    // in the map and is skipped.
    Map<String, Class<?>> expected = Map.of("shuffle", RebalancePartitioner.class, "fields", CustomPartitionerWrapper.class,
        "all", BroadcastPartitioner.class, "global", GlobalPartitioner.class, "local", RescalePartitioner.class);
    for (StreamNode node : graph.getStreamNodes()) {
      if (expected.containsKey(node.getOperatorName())) {
        // get(0) is the edge from "s", the only input each of these bolts has.
        assertInstanceOf(expected.get(node.getOperatorName()), node.getInEdges().get(0).getPartitioner());
        // 2 for every bolt, including "fields", which asked for 3.
        assertEquals(2, node.getParallelism());
      }
    }
  }

  @Test
  void directGroupingIsRefused() {
    TopologyBuilder builder = new TopologyBuilder();
    builder.setSpout("s", new KeyValueSpout());
    builder.setBolt("direct", new NoopBolt()).directGrouping("s");
    StreamExecutionEnvironment env = StreamExecutionEnvironment.getExecutionEnvironment();
    // The whole createTopology and translate call must throw for a direct grouping.
    assertThrows(UnsupportedOperationException.class,
        () -> FlinkTopology.createTopology(builder).translate(env, "t", new Config()));
  }

  static class KeyValueSpout extends BaseRichSpout {
    @Override
    public void open(Map conf, TopologyContext context, SpoutOutputCollector collector) {
    }

    @Override
    public void nextTuple() {
    }

    @Override
    public void declareOutputFields(OutputFieldsDeclarer declarer) {
      // Declares "v" so the fields grouping on "v" in the first test refers to a declared field.
      declarer.declare(new Fields("k", "v"));
    }
  }

  static class NoopBolt extends BaseRichBolt {
    @Override
    public void prepare(Map conf, TopologyContext context, OutputCollector collector) {
    }

    @Override
    public void execute(Tuple input) {
    }

    @Override
    public void declareOutputFields(OutputFieldsDeclarer declarer) {
    }
  }
}
