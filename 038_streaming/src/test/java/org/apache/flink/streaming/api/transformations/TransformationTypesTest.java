/*
 * Builds, without running, a program with a new and a legacy source, a union, a process function
 * with a side output, a keyed reduce, and a new and a legacy sink. Every transformation reachable
 * from those the environment holds is classified. The test expects nine distinct kinds, one per
 * transformation, plus UNKNOWN_TRANSFORMATION for null.
 */
package org.apache.flink.streaming.api.transformations;

import static org.apache.flink.streaming.api.transformations.TransformationTypes.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.flink.api.dag.Transformation;
import org.apache.flink.streaming.api.datastream.DataStream;
import org.apache.flink.streaming.api.datastream.SingleOutputStreamOperator;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.flink.streaming.api.functions.ProcessFunction;
import org.apache.flink.streaming.api.functions.sink.DiscardingSink;
import org.apache.flink.streaming.api.functions.source.SourceFunction;
import org.apache.flink.util.Collector;
import org.apache.flink.util.OutputTag;
import org.junit.jupiter.api.Test;

/** J1: the kinds of a small DataStream program's transformations, built in-process. */
class TransformationTypesTest {

    @Test
    void classifiesEachTransformationOfAProgram() {
        StreamExecutionEnvironment env = StreamExecutionEnvironment.getExecutionEnvironment();
        DataStream<Long> newSource = env.fromSequence(1, 10);
        // Emits nothing: the job is never executed, only its transformations inspected.
        DataStream<Long> legacySource = env.addSource(new SourceFunction<Long>() {
            @Override public void run(SourceContext<Long> ctx) {}
            @Override public void cancel() {}
        });
        OutputTag<Long> odd = new OutputTag<Long>("odd") {};
        SingleOutputStreamOperator<Long> mapped = newSource.union(legacySource)
                .process(new ProcessFunction<Long, Long>() {
                    @Override
                    public void processElement(Long value, Context ctx, Collector<Long> out) {
                        // Odd values go to the side output, which the sink at the end reads
                        // through getSideOutput.
                        if (value % 2 == 1) ctx.output(odd, value); else out.collect(value);
                    }
                });
        // keyBy adds the partition transformation and reduce adds the reduce transformation.
        DataStream<Long> reduced = mapped.keyBy(v -> v % 3).reduce(Long::sum);
        // One sink goes through sinkTo and the other through addSink, for the two sink kinds.
        reduced.sinkTo(new org.apache.flink.streaming.api.functions.sink.v2.DiscardingSink<>());
        mapped.getSideOutput(odd).addSink(new DiscardingSink<>());

        // Both branches share upstream transformations, so an insertion-ordered set keeps each of
        // them once.
        Set<Transformation<?>> all = new LinkedHashSet<>();
        for (Transformation<?> t : env.getTransformations()) {
            all.addAll(t.getTransitivePredecessors());
        }
        List<TransformationTypes> kinds = new ArrayList<>();
        for (Transformation<?> t : all) {
            kinds.add(recognizeTransformationType(t));
        }
        // As many distinct kinds as transformations means no kind appears twice.
        assertEquals(all.size(), new LinkedHashSet<>(kinds).size(), "one transformation of each kind: " + kinds);
        assertEquals(Set.of(SOURCE_TRANSFORMATION, LEGACY_SOURCE_TRANSFORMATION, UNION_TRANSFORMATION,
                ONE_INPUT_TRANSFORMATION, PARTITION_TRANSFORMATION, REDUCE_TRANSFORMATION, SINK_TRANSFORMATION,
                SIDE_OUTPUT_TRANSFORMATION, LEGACY_SINK_TRANSFORMATION), Set.copyOf(kinds));
        assertEquals(UNKNOWN_TRANSFORMATION, recognizeTransformationType(null));
    }
}
