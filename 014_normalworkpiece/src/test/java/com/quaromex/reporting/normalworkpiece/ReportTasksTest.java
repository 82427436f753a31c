/*
 * Runs each of the nine report tasks without a cluster. The task's process method wires its
 * operators onto an environment, then the test finds the sink, the batch window feeding it and the
 * keyed reduce window feeding that, drives both windows by hand in test harnesses and calls the
 * sink function directly. Each parameter row names the task, its table, the columns read back and
 * the expected row without its last value. Each case runs twice against the same table, so the
 * second check sees whether the sink adds onto the row the first run wrote.
 */
package com.quaromex.reporting.normalworkpiece;

import static com.quaromex.reporting.normalworkpiece.NormalWorkPieceRulesTest.message;
import static org.junit.jupiter.api.Assertions.assertEquals;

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

import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.api.dag.Transformation;
import org.apache.flink.streaming.api.TimeCharacteristic;
import org.apache.flink.streaming.api.datastream.DataStream;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.flink.streaming.api.functions.sink.SinkFunction;
import org.apache.flink.streaming.api.transformations.LegacySinkTransformation;
import org.apache.flink.streaming.api.transformations.OneInputTransformation;
import org.apache.flink.streaming.util.KeyedOneInputStreamOperatorTestHarness;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/**
 * Each report task as its process method wires it: the keyed 180 s reduce window and the 180 s batch window run in
 * operator harnesses on a manual processing-time clock, the sink writes into the report database. The first window
 * inserts the row, the second adds onto it.
 */
class ReportTasksTest {

    /**
     * The database is reset once for the class; every case writes its own table, but within a case
     * the second run depends on the row left by the first.
     */
    @BeforeAll
    static void createTables() throws Exception {
        ReportDatabase.reset();
    }

    static Stream<Arguments> tasks() {
        // Every column list ends with the summed column, and each expected row ends with a comma
        // so the test can append the sum it expects.
        String ids = "device_id,program_name,";
        return Stream.of(
                task(ProduceCountHourlyTask::process, "t_inf_produce_count_hourly_report", ids + "t_hour,count", "6,P1,2024123009,"),
                task(ProduceCountDailyTask::process, "t_inf_produce_count_daily_report", ids + "t_day,count", "6,P1,2024-12-30,"),
                task(ProduceCountDailyShiftTask::process, "t_inf_produce_count_daily_shift_report", ids + "shift_id,t_day,count", "6,P1,9,2024-12-30,"),
                task(ProduceCountWeeklyTask::process, "t_inf_produce_count_weekly_report", ids + "t_year_week,count", "6,P1,202501,"),
                task(ProduceCountMonthlyTask::process, "t_inf_produce_count_monthly_report", ids + "t_year_month,count", "6,P1,202412,"),
                task(OeePDailyShiftTask::process, "t_inf_oee_p_daily_shift_report", ids + "shift_id,t_day,academic_beat_long", "6,P1,9,2024-12-30,"),
                task(OeePDailyTask::process, "t_inf_oee_p_daily_report", ids + "t_day,academic_beat_long", "6,P1,2024-12-30,"),
                task(OeePWeeklyTask::process, "t_inf_oee_p_weekly_report", ids + "t_year_week,academic_beat_long", "6,P1,202501,"),
                task(OeePMonthlyTask::process, "t_inf_oee_p_monthly_report", ids + "t_year_month,academic_beat_long", "6,P1,202412,"));
    }

    private static Arguments task(Consumer<DataStream<RichMessage>> process, String table, String columns, String row) {
        return Arguments.of(process, table, columns, row);
    }

    @ParameterizedTest(name = "{1}")
    @MethodSource("tasks")
    void windowsSumAndSinkAddsOntoTheRow(Consumer<DataStream<RichMessage>> process, String table, String columns, String row) throws Exception {
        // OEE-P tables hold summed academic_beat_long, the others summed count: the first run
        // gives beats 30 + 10 = 40 or counts 1 + 1 = 2, and the second adds 5 to reach 45 or 3 to
        // reach 5.
        boolean beats = columns.endsWith("academic_beat_long");
        // Both messages share every key field, so the keyed window reduces them to one record and
        // the table gets one row.
        runWindows(process, List.of(message(1, 30), message(1, 10)));
        assertEquals(row + (beats ? "40;" : "2;"), ReportDatabase.rows(table, columns));
        runWindows(process, List.of(message(3, 5)));
        assertEquals(row + (beats ? "45;" : "5;"), ReportDatabase.rows(table, columns));
    }

    /** Wires the task on a fresh environment, then passes the messages through its two windows into its sink. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void runWindows(Consumer<DataStream<RichMessage>> process, List<RichMessage> messages) throws Exception {
        // The task is wired here only so its transformations can be read; the environment is never
        // executed.
        StreamExecutionEnvironment env = StreamExecutionEnvironment.getExecutionEnvironment();
        // Processing time matches the harnesses, whose manual clock fire advances.
        env.setStreamTimeCharacteristic(TimeCharacteristic.ProcessingTime);
        process.accept(env.fromData(messages, TypeInformation.of(RichMessage.class)));
        List<?> transformations = env.getTransformations();
        // The sink is the last transformation the task registers; the cast needs the task to end
        // in a SinkFunction-based sink.
        LegacySinkTransformation<List<RichMessage>> sink = (LegacySinkTransformation) transformations.get(transformations.size() - 1);
        OneInputTransformation batchWindow = operatorAbove(sink);
        OneInputTransformation keyedWindow = operatorAbove(batchWindow);
        List<RichMessage> reduced = fire(keyedWindow, messages);
        List<List<RichMessage>> batches = fire(batchWindow, reduced);
        // Both reduced records fall in the same 180 s batch window, so exactly one list reaches
        // the sink.
        assertEquals(1, batches.size());
        SinkFunction<List<RichMessage>> sinkFunction = sink.getOperator().getUserFunction();
        // The sink runs with a null context on the test thread, writing the batch straight into
        // the database.
        sinkFunction.invoke(batches.get(0), null);
    }

    /** The nearest operator feeding a transformation, past the repartitioning steps. */
    private static OneInputTransformation<?, ?> operatorAbove(Transformation<?> transformation) {
        Transformation<?> input = transformation.getInputs().get(0);
        // Repartitioning steps such as keyBy are not one-input operators, so the walk passes
        // through them to the operator above.
        return input instanceof OneInputTransformation ? (OneInputTransformation<?, ?>) input : operatorAbove(input);
    }

    /** Runs one window operator: the elements arrive at time 0, the clock then passes the window's end at 180 s. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> List<T> fire(OneInputTransformation window, List<?> elements) throws Exception {
        // The harness takes the operator factory, key selector and key type of the transformation,
        // so the window keeps its state per key as in the job.
        try (KeyedOneInputStreamOperatorTestHarness harness = new KeyedOneInputStreamOperatorTestHarness(
                window.getOperatorFactory(), window.getStateKeySelector(), window.getStateKeyType())) {
            harness.open();
            harness.setProcessingTime(0);
            for (Object element : elements) {
                // Every element arrives at processing time 0 and so falls into the window from 0
                // to 180 s.
                harness.processElement(element, 0);
            }
            // Moving the clock to 180000 ms passes the window's last millisecond, which fires the
            // window and emits its result.
            harness.setProcessingTime(180_000);
            return harness.extractOutputValues();
        }
    }
}
