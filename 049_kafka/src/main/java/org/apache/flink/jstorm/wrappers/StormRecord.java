package org.apache.flink.jstorm.wrappers;

import java.util.List;

/** A tuple on its way between the Flink tasks of a topology: the task and stream it was emitted on, and its values. */
public class StormRecord {
  public int sourceTask;
  public String streamId;
  public List<Object> values;

  public StormRecord() {
  }

  public StormRecord(int sourceTask, String streamId, List<Object> values) {
    this.sourceTask = sourceTask;
    this.streamId = streamId;
    this.values = values;
  }
}
