package org.apache.flink.streaming.scala.examples.socket

import org.apache.flink.configuration.{CheckpointingOptions, Configuration, RedeploymentOptions}
import org.apache.flink.streaming.examples.TimedMiniClusterEnvironment
import org.junit.jupiter.api.Assertions.{assertEquals, assertTrue}
import org.junit.jupiter.api.Test

/**
 * J10: the configuration the job builds reaches the job (retained checkpoints, strategy FULL) and its sources'
 * records reach the slow sink, with no InfluxDB running.
 */
class SimpleBackPressureJobTest {

  @Test
  def configReachesTheJobAndRecordsTheSlowSink(): Unit = {
    TimedMiniClusterEnvironment.install(new Configuration(), 4000)
    try SimpleBackPressureJob.main(Array())
    finally TimedMiniClusterEnvironment.uninstall()

    val jobConfig = TimedMiniClusterEnvironment.graph.getJobConfiguration
    assertEquals(2, jobConfig.get(CheckpointingOptions.MAX_RETAINED_CHECKPOINTS))
    assertEquals(RedeploymentOptions.ManagementStrategy.FULL, jobConfig.get(RedeploymentOptions.MANAGEMENT_STRATEGY))
    assertTrue(TimedMiniClusterEnvironment.recordsIn("Sink") > 100, "records reach the slow sink")
  }
}
