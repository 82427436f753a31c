/*
 * Wires and starts the streaming job. Kafka messages are printed, then enriched into RichMessage
 * by MyMapFunction. The single enriched stream is handed to nine tasks, and each task attaches its
 * own aggregation branch to it. All branches share one execution environment, so they run as a
 * single job submitted by the final execute call. Every task must be registered before that call,
 * because execute builds the job graph only from the operators added so far.
 */
package com.quaromex.reporting.normalworkpiece;

import com.quaromex.reporting.normalworkpiece.models.Message;
import com.quaromex.reporting.normalworkpiece.models.RichMessage;
import com.quaromex.reporting.normalworkpiece.tasks.OeePDailyShiftTask;
import com.quaromex.reporting.normalworkpiece.tasks.OeePDailyTask;
import com.quaromex.reporting.normalworkpiece.tasks.OeePMonthlyTask;
import com.quaromex.reporting.normalworkpiece.tasks.OeePWeeklyTask;
import com.quaromex.reporting.normalworkpiece.tasks.ProduceCountDailyShiftTask;
import com.quaromex.reporting.normalworkpiece.tasks.ProduceCountDailyTask;
import com.quaromex.reporting.normalworkpiece.tasks.ProduceCountHourlyTask;
import com.quaromex.reporting.normalworkpiece.tasks.ProduceCountMonthlyTask;
import com.quaromex.reporting.normalworkpiece.tasks.ProduceCountWeeklyTask;

import org.apache.flink.streaming.api.TimeCharacteristic;
import org.apache.flink.streaming.api.datastream.DataStream;
import org.apache.flink.streaming.api.datastream.DataStreamSource;
import org.apache.flink.streaming.api.environment.CheckpointConfig;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.flink.streaming.connectors.kafka.FlinkKafkaConsumer;

public class NormalWorkPieceApplication {

    public static void main(String[] args) {
        try {
            final StreamExecutionEnvironment env = StreamExecutionEnvironment.getExecutionEnvironment();

            // 每30秒启动一次检查点
            env.setParallelism(2);
            // Parallelism 2 applies to every operator that does not set its own. Checkpoint state
            // includes the Kafka consumer's offsets, so a restore resumes reading from the last
            // completed checkpoint.
            env.enableCheckpointing(30000);
            CheckpointConfig config = env.getCheckpointConfig();
            // 到job自己被Cancel的时候删除外部快照
            config.enableExternalizedCheckpoints(CheckpointConfig.ExternalizedCheckpointCleanup.DELETE_ON_CANCELLATION);
            // 指定运行中的checkpoint最多可以有多少个同时工作
            config.setMaxConcurrentCheckpoints(1);
            // Network buffers are flushed at least every 5000 ms even when they are not full,
            // which bounds how long a record can wait between operators.
            env.setBufferTimeout(5000);
            // The 180 s windows of the tasks run on processing time: the job assigns no watermarks.
            env.setStreamTimeCharacteristic(TimeCharacteristic.ProcessingTime);


            FlinkKafkaConsumer<Message> streamSource = DataSource.getKafkaConsumer();
            DataStreamSource<Message> dataStreamSource = env.addSource(streamSource);
            // Each raw Message is also written to the task managers' standard output, alongside
            // the enriched branch.
            dataStreamSource.print();
            DataStream<RichMessage> dataStream = dataStreamSource.map(new MyMapFunction());

            OeePDailyShiftTask.process(dataStream);
            OeePDailyTask.process(dataStream);
            OeePWeeklyTask.process(dataStream);
            OeePMonthlyTask.process(dataStream);


            ProduceCountDailyShiftTask.process(dataStream);
            ProduceCountHourlyTask.process(dataStream);
            ProduceCountDailyTask.process(dataStream);
            ProduceCountWeeklyTask.process(dataStream);
            ProduceCountMonthlyTask.process(dataStream);



            // Submits the job built from all the branches above. Nothing is read from Kafka before
            // this call.
            env.execute("Normal workPiece");
        } catch (Exception e) {
            // A failure to build or run the job is printed and rethrown, so main does not return normally.
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

}
