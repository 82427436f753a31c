/*
 * Builds and runs a small streaming job that deliberately causes back pressure. Two sources emit
 * about every 2 ms: one sends a running counter turned into a repeated string, the other a fixed
 * string. Their streams are unioned and fed into a sink that sleeps 7 ms per record. The shared
 * Configuration sets metric reporting, checkpoint and savepoint directories and rescaling options
 * before main applies it. The counter source keeps its count in operator list state, so a restore
 * resumes numbering where the checkpoint left off.
 */
package org.apache.flink.streaming.scala.examples.socket

import org.apache.flink.api.common.state.{ListState, ListStateDescriptor}
import org.apache.flink.configuration.Configuration
import org.apache.flink.runtime.state.{FunctionInitializationContext, FunctionSnapshotContext}
import org.apache.flink.streaming.api.checkpoint.CheckpointedFunction
import org.apache.flink.streaming.api.environment.CheckpointConfig
import org.apache.flink.streaming.api.functions.sink.{RichSinkFunction, SinkFunction}
import org.apache.flink.streaming.api.functions.source.SourceFunction
import org.apache.flink.streaming.api.scala._
import org.apache.flink.configuration.RedeploymentOptions

object SimpleBackPressureJob {
  /**
   * Filled in by the object's initializer below, so every setting is in place before main passes
   * it to env.configure.
   */
  val config = new Configuration()

  config.setString("metrics.reporters", "influxdb")
  config.setString("metrics.reporter.influxdb.class", "org.apache.flink.metrics.influxdb.InfluxdbReporter")
  config.setString("metrics.reporter.influxdb.host", "localhost")
  config.setString("metrics.reporter.influxdb.port", "8086")
  config.setString("metrics.reporter.influxdb.db", "flink_metrics")
  config.setString("metrics.reporter.influxdb.username", "flink")
  config.setString("metrics.reporter.influxdb.password", "<influxdb-password>")
  config.setString("metrics.reporter.influxdb.consistency", "ANY")
  config.setString("metrics.reporter.influxdb.enableHistoryClient", "true")
  config.setString("metrics.reporter.influxdb.history-group-interval", "10 seconds")
  config.setString("metrics.reporter.influxdb.interval", "15 seconds")
  config.setString("metrics.latency.interval", "500")

  config.setString("state.savepoints.dir", "file:///tmp/savepoint-dir")
  config.setString("state.checkpoints.dir", "file:///tmp/checkpoint-dir")
  // Keeps only the two most recent completed checkpoints on disk.
  config.setInteger("state.checkpoints.num-retained", 2)

  config.setString("job.rescaling.manager.rescale-interval", "30 sec")
  config.setString("job.rescaling.manager.attempt-sleep-time", "10 sec")
  config.setBoolean("job.rescaling.manager.check-free-resources", true)

  def main(args: Array[String]) {
    val env: StreamExecutionEnvironment = StreamExecutionEnvironment.getExecutionEnvironment
    env.configure(config)
    // Default parallelism 1 with max parallelism 10 leaves room to rescale operators up to 10
    // later.
    env.setParallelism(1)
    env.setMaxParallelism(10)

    env.configure(new Configuration().set(
      RedeploymentOptions.MANAGEMENT_STRATEGY, RedeploymentOptions.ManagementStrategy.FULL))

    // A checkpoint every 10 s. Retaining on cancellation keeps the last externalized checkpoint,
    // so the job can be restarted from it.
    env.enableCheckpointing(10000L)
    env.getCheckpointConfig.setExternalizedCheckpointCleanup(
      CheckpointConfig.ExternalizedCheckpointCleanup.RETAIN_ON_CANCELLATION);

    val input = env.addSource(new ExampleStringSource(2))
      .setMaxParallelism(1)

    val input2 = env.addSource(new ExampleCountSource(2))
      .setMaxParallelism(1)
      .map(f => f.toString + f.toString + f.toString + f.toString + f.toString)
      .union(input)

    input2
      .addSink(new SlowingSink[String](7L))

    env.execute("Jobba Hutt")
  }

  // Slow sinks lead to back pressure
  class SlowingSink[T](sleepMS: Long) extends RichSinkFunction[T] {
    override def invoke(value: T, context: SinkFunction.Context): Unit = {
      Thread.sleep(sleepMS)
    }
  }

  // Calculate backPressure for sin curve
  def sinPerSec(baseCnt: Int, currentSec: Int, secInPeriod: Int): Int = {
    // The result swings between 0.5 and 2.5 times baseCnt. With baseCnt 100 and a 60 s period,
    // second 15 gives 250 and second 45 gives 50.
    val k = 2 * Math.PI / secInPeriod
    (baseCnt * (1.5d + Math.sin(currentSec * k))).toInt
  }

  class ExampleCountSource(sleepMS: Long) extends SourceFunction[Long] with CheckpointedFunction {
    private var count: Long = 0L
    @volatile private var isRunning: Boolean = true

    private var checkpointedCount: ListState[Long] = null

    override def run(ctx: SourceFunction.SourceContext[Long]): Unit = {
      while (isRunning) {

        Thread.sleep(sleepMS)
        // Emitting and incrementing under the checkpoint lock keeps snapshotState from capturing a
        // count that does not match what was emitted.
        ctx.getCheckpointLock.synchronized {
          ctx.collect(count)
          count += 1L
        }
      }
    }

    /**
     * The volatile flag lets the run loop see a cancel from another thread and exit after its
     * current sleep.
     */
    override def cancel(): Unit = isRunning = false

    @throws[Exception]
    override def initializeState(context: FunctionInitializationContext): Unit = {
      this.checkpointedCount = context
        .getOperatorStateStore.getListState(new ListStateDescriptor[Long]("count", classOf[Long]))

      if (context.isRestored) {
        // If the list holds several entries, the last one visited wins; a fresh start leaves count
        // at 0.
        this.checkpointedCount.get().forEach((count: Long) => this.count = count)
      }
    }

    @throws[Exception]
    override def snapshotState(context: FunctionSnapshotContext): Unit = {
      // Clearing first keeps the list at a single entry, the current count.
      this.checkpointedCount.clear()
      this.checkpointedCount.add(count)
    }
  }

  class ExampleStringSource(sleepMS: Long) extends SourceFunction[String] {
    @volatile private var isRunning: Boolean = true

    override def run(ctx: SourceFunction.SourceContext[String]): Unit = {
      while (isRunning) {
        Thread.sleep(sleepMS)
        ctx.collect("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa")
      }
    }

    override def cancel(): Unit = isRunning = false
  }
}
