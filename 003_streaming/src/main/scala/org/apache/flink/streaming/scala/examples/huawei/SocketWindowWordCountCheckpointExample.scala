/*
 * Runs a socket word count as a streaming job on an embedded mini cluster with periodic
 * checkpoints, then takes a savepoint of it. Lines from a local socket are split into words, each
 * word becomes a count of 1, and counts are summed per word over 5-second processing-time windows
 * and printed. The job graph is built from the defined pipeline, the cluster is started, the job
 * is submitted without waiting, and after a pause a savepoint is triggered and its location
 * printed.
 */
package org.apache.flink.streaming.scala.examples.huawei

import org.apache.flink.api.common.typeutils.TypeSerializer
import org.apache.flink.api.scala.typeutils.{CaseClassTypeInfo, ScalaCaseClassSerializer}
import org.apache.flink.api.common.typeinfo.{BasicTypeInfo, TypeInformation}
import org.apache.flink.api.common.ExecutionConfig
import org.apache.flink.configuration.Configuration
import org.apache.flink.core.execution.SavepointFormatType
import org.apache.flink.runtime.minicluster.{MiniCluster, MiniClusterConfiguration}
import org.apache.flink.streaming.api.environment.CheckpointConfig.ExternalizedCheckpointCleanup
import org.apache.flink.streaming.api.scala.{DataStream, StreamExecutionEnvironment}
import org.apache.flink.streaming.api.windowing.assigners.TumblingProcessingTimeWindows
import org.apache.flink.streaming.api.windowing.time.Time

/** checkpoint在Job取消后不会被删除 */
object SocketWindowWordCountCheckpointExample {
  def main(args: Array[String]): Unit = {
    val hostname: String = "localhost"
    val port: Int = 12345

    val config = new Configuration()
    config.setString("state.savepoints.dir", "file:///tmp/checkpoint-dir")
    config.setString("state.checkpoints.dir", "file:///tmp/checkpoint-dir")
    // Only the newest completed checkpoint is kept in the shared directory.
    config.setInteger("state.checkpoints.num-retained", 1)
    // Two task managers with four slots each give the job eight slots.
    val cfg = new MiniClusterConfiguration.Builder()
      .setNumTaskManagers(2)
      .setNumSlotsPerTaskManager(4)
      .setConfiguration(config)
      .build

    val mc = new MiniCluster(cfg)

    // get the execution environment
    val env: StreamExecutionEnvironment = StreamExecutionEnvironment.getExecutionEnvironment
    // A checkpoint is taken every 3000 ms.
    env.enableCheckpointing(3000)
    env.getCheckpointConfig.setExternalizedCheckpointCleanup(ExternalizedCheckpointCleanup.RETAIN_ON_CANCELLATION)

    // get input data by connecting to the socket
    val text: DataStream[String] = env.socketTextStream(hostname, port, '\n')
    
    import org.apache.flink.streaming.api.scala._

    // Declares the fields in order as word: String and count: Long; the name "count" must match
    // the field that sum("count") adds up.
    implicit val wordWithCountInfo: TypeInformation[WordWithCount] = new CaseClassTypeInfo[WordWithCount](
      classOf[WordWithCount], Array(), List(BasicTypeInfo.getInfoFor(classOf[String]), BasicTypeInfo.getInfoFor(classOf[Long])), Seq("word", "count")
    ) {
      override def createSerializer(executionConfig: ExecutionConfig): TypeSerializer[WordWithCount] = {
        // Builds one serializer per field, in the same order as the declared field types.
        val fieldSerializers = new Array[TypeSerializer[_]](getArity)
        for (i <- 0 until getArity) {
          fieldSerializers(i) = types(i).createSerializer(executionConfig)
        }

        val serialize = new ScalaCaseClassSerializer[WordWithCount](getTypeClass, fieldSerializers) {
          // 返回 WordWithCount(fields(0).asInstanceOf[String], fields(1).asInstanceOf[Long])
          override def createInstance(fields: Array[AnyRef]): WordWithCount = {
            WordWithCount(fields(0).asInstanceOf[String], fields(1).asInstanceOf[Long])
          }
        }

        new ScalaCaseClassSerializer[WordWithCount](getTypeClass, fieldSerializers) //最终都调用这个返回结果
      }
    }

    // parse the data, group it, window it, and aggregate the counts
    val windowCounts = text.flatMap {
      // Splits on each single whitespace character, so "a  b" yields "a", "" and "b", and the
      // empty string is counted as a word too.
      _.split("\\s")
    }
      .map {
        // Within one 5-second window, input "a a" sums to WordWithCount(a, 2).
        WordWithCount(_, 1)
      }
      .keyBy(_.word)
      .window(TumblingProcessingTimeWindows.of(Time.seconds(5)))
      .sum("count")

    // print the results with a single thread, rather than in parallel
    windowCounts.print().setParallelism(1)

    // The graph holds only the operators defined so far, so it must be built after the pipeline is
    // complete.
    val jg = env.getStreamGraph.getJobGraph

    // The cluster must be started before the job is submitted; runDetached returns without waiting
    // for the job to finish.
    mc.start()
    mc.runDetached(jg)
    println(jg.getJobID)

    // The five-second pause lets the job run past at least one checkpoint interval before the
    // savepoint.
    Thread.sleep(5000)
    // Passing false keeps the job running after the savepoint.
    val sp = mc.triggerSavepoint(jg.getJobID, "file:///tmp/checkpoint-dir", false, SavepointFormatType.DEFAULT)
    // get() blocks until the savepoint completes and then returns its path.
    println("savepoint dir: " + sp.get())
  }

  // Data type for words with count
  case class WordWithCount(word: String, count: Long)
}
