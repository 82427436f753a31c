package org.apache.flink.jstorm.wrappers;

import backtype.storm.task.ICollectorCallback;
import backtype.storm.task.OutputCollector;
import backtype.storm.task.OutputCollectorCb;
import backtype.storm.task.TopologyContext;
import backtype.storm.topology.IRichBolt;
import backtype.storm.tuple.Tuple;
import backtype.storm.tuple.TupleImpl;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.flink.api.common.operators.MailboxExecutor;
import org.apache.flink.streaming.api.operators.AbstractStreamOperator;
import org.apache.flink.streaming.api.operators.OneInputStreamOperator;
import org.apache.flink.streaming.runtime.streamrecord.StreamRecord;

/**
 * Runs one bolt of a topology as a Flink operator: each subtask prepares its own copy of the bolt
 * with the task's context and hands it every incoming tuple. A bolt may emit from its own threads
 * (a shell bolt does, from the thread that reads its subprocess): emits go through the task's
 * mailbox, so they reach the output on the task thread. Acks and fails are dropped, reported errors logged; emits report
 * no target task ids.
 */
public class BoltOperator extends AbstractStreamOperator<StormRecord>
    implements OneInputStreamOperator<StormRecord, StormRecord> {
  private final IRichBolt bolt;
  private final String componentId;
  private final TopologyTasks tasks;
  private final Map<String, Object> conf;
  private transient TopologyContext context;
  private transient MailboxExecutor mailbox;

  public BoltOperator(IRichBolt bolt, String componentId, TopologyTasks tasks, Map<String, Object> conf) {
    this.bolt = bolt;
    this.componentId = componentId;
    this.tasks = tasks;
    this.conf = conf;
  }

  @Override
  public void open() throws Exception {
    super.open();
    mailbox = getContainingTask().getMailboxExecutorFactory().createExecutor(getOperatorConfig().getChainIndex());
    int index = getRuntimeContext().getTaskInfo().getIndexOfThisSubtask();
    context = tasks.context(conf, componentId, index);
    bolt.prepare(conf, context, new OutputCollector(new Collector(tasks.taskId(componentId, index))));
  }

  @Override
  public void processElement(StreamRecord<StormRecord> element) throws Exception {
    StormRecord record = element.getValue();
    bolt.execute(new TupleImpl(context, record.values, record.sourceTask, record.streamId));
  }

  @Override
  public void close() throws Exception {
    if (context != null) {
      bolt.cleanup();
    }
    super.close();
  }

  private class Collector extends OutputCollectorCb {
    private final int taskId;

    Collector(int taskId) {
      this.taskId = taskId;
    }

    @Override
    public List<Integer> emit(String streamId, Collection<Tuple> anchors, List<Object> tuple, ICollectorCallback callback) {
      StormRecord record = new StormRecord(taskId, streamId, tuple);
      mailbox.execute(() -> output.collect(new StreamRecord<>(record)), "emit of bolt %s", componentId);
      if (callback != null) {
        callback.execute(streamId, Collections.emptyList(), tuple);
      }
      return Collections.emptyList();
    }

    @Override
    public List<Integer> emit(String streamId, Collection<Tuple> anchors, List<Object> tuple) {
      return emit(streamId, anchors, tuple, null);
    }

    @Override
    public void emitDirect(int taskId, String streamId, Collection<Tuple> anchors, List<Object> tuple, ICollectorCallback callback) {
      throw new UnsupportedOperationException("direct emits are not supported on Flink");
    }

    @Override
    public void emitDirect(int taskId, String streamId, Collection<Tuple> anchors, List<Object> tuple) {
      emitDirect(taskId, streamId, anchors, tuple, null);
    }

    @Override
    public void ack(Tuple input) {
    }

    @Override
    public void fail(Tuple input) {
    }

    @Override
    public void reportError(Throwable error) {
      LOG.error("bolt {} reported an error", componentId, error);
    }
  }
}
