/*
 * The run loop opens and activates the spout, then calls nextTuple under the checkpoint lock until
 * cancel clears the running flag. Close deactivates and closes the spout only if run got as far as
 * opening it. The run loop and the collector share the collector's emitted flag, which tells the
 * loop whether the last nextTuple call produced anything.
 */
package org.apache.flink.jstorm.wrappers;

import backtype.storm.spout.SpoutOutputCollector;
import backtype.storm.spout.SpoutOutputCollectorCb;
import backtype.storm.task.ICollectorCallback;
import backtype.storm.topology.IRichSpout;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.flink.streaming.api.functions.source.RichParallelSourceFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs one spout of a topology as a Flink source: each subtask opens its own copy of the spout
 * with the task's context and calls nextTuple until the job is cancelled. Emitted tuples go
 * downstream at once. There is no acking: message ids are dropped, emits report no target task
 * ids, and reported errors are logged.
 */
public class SpoutSource extends RichParallelSourceFunction<StormRecord> {
  private static final Logger LOG = LoggerFactory.getLogger(SpoutSource.class);
  private final IRichSpout spout;
  private final String componentId;
  private final TopologyTasks tasks;
  private final Map<String, Object> conf;
  /**
   * Cancel sets this from outside the run loop; volatile makes the loop see the change and leave
   * on its next check.
   */
  private volatile boolean running = true;
  /**
   * Stays false if run never started or spout.open threw, so close then skips deactivate and close
   * on a spout that was never opened.
   */
  private transient boolean opened;

  public SpoutSource(IRichSpout spout, String componentId, TopologyTasks tasks, Map<String, Object> conf) {
    this.spout = spout;
    this.componentId = componentId;
    this.tasks = tasks;
    this.conf = conf;
  }

  @Override
  public void run(SourceContext<StormRecord> ctx) throws Exception {
    int index = getRuntimeContext().getTaskInfo().getIndexOfThisSubtask();
    // The Storm task id of this subtask, stamped as sourceTask on every record the spout emits.
    int taskId = tasks.taskId(componentId, index);
    Collector collector = new Collector(ctx, taskId);
    spout.open(conf, tasks.context(conf, componentId, index), new SpoutOutputCollector(collector));
    // Set only after open returns normally, so a failing open leaves close with nothing to undo.
    opened = true;
    spout.activate();
    while (running) {
      // Emits happen inside nextTuple, so holding the checkpoint lock keeps every collect from
      // interleaving with a checkpoint.
      synchronized (ctx.getCheckpointLock()) {
        // Cleared before each call so the flag reflects only this nextTuple call.
        collector.emitted = false;
        spout.nextTuple();
      }
      // An idle spout sleeps 1 ms instead of spinning; the sleep is outside the lock so
      // checkpoints are not held up by it.
      if (!collector.emitted) {
        Thread.sleep(1);
      }
    }
  }

  @Override
  public void cancel() {
    running = false;
  }

  @Override
  public void close() throws Exception {
    if (opened) {
      spout.deactivate();
      spout.close();
    }
    super.close();
  }

  private static class Collector extends SpoutOutputCollectorCb {
    private final SourceContext<StormRecord> ctx;
    private final int taskId;
    /**
     * Written by emit during nextTuple and read by the loop, both on the run thread.
     */
    boolean emitted;

    Collector(SourceContext<StormRecord> ctx, int taskId) {
      this.ctx = ctx;
      this.taskId = taskId;
    }

    @Override
    public List<Integer> emit(String streamId, List<Object> tuple, Object messageId, ICollectorCallback callback) {
      // The message id is not kept anywhere.
      ctx.collect(new StormRecord(taskId, streamId, tuple));
      emitted = true;
      if (callback != null) {
        callback.execute(streamId, Collections.emptyList(), tuple);
      }
      return Collections.emptyList();
    }

    @Override
    public List<Integer> emit(String streamId, List<Object> tuple, Object messageId) {
      return emit(streamId, tuple, messageId, null);
    }

    @Override
    public void emitDirect(int taskId, String streamId, List<Object> tuple, Object messageId, ICollectorCallback callback) {
      // Both emitDirect variants end here.
      throw new UnsupportedOperationException("direct emits are not supported on Flink");
    }

    @Override
    public void emitDirect(int taskId, String streamId, List<Object> tuple, Object messageId) {
      emitDirect(taskId, streamId, tuple, messageId, null);
    }

    @Override
    public void reportError(Throwable error) {
      LOG.error("spout reported an error", error);
    }
  }
}
