/*
 * Runs a job with parallelism 3 that partitions the numbers 0 to 199 with
 * SpecifiedKeyStreamPartitioner on the key v % 10. Each record is tagged with the subtask that
 * gets it. The test checks that every key reaches a single subtask, the one key-group assignment
 * gives with max parallelism 128.
 */
package org.apache.flink.streaming.runtime.partitioner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.flink.api.common.functions.RichMapFunction;
import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.runtime.state.KeyGroupRangeAssignment;
import org.apache.flink.streaming.api.datastream.DataStream;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.flink.streaming.api.transformations.PartitionTransformation;
import org.junit.jupiter.api.Test;

/** J2: records partitioned by SpecifiedKeyStreamPartitioner on a local environment land as keyBy would put them. */
class SpecifiedKeyStreamPartitionerTest {

    @Test
    void eachKeyGoesToTheSubtaskOfItsKeyGroup() throws Exception {
        StreamExecutionEnvironment env = StreamExecutionEnvironment.createLocalEnvironment(3);
        env.setMaxParallelism(128);
        DataStream<Long> numbers = env.fromSequence(0, 199);
        // The 128 matches the environment's max parallelism, so key groups agree with those the
        // check below computes.
        SpecifiedKeyStreamPartitioner<Long, Long> partitioner = new SpecifiedKeyStreamPartitioner<>(v -> v % 10, 128);
        DataStream<Long> partitioned = new DataStream<>(env, new PartitionTransformation<>(numbers.getTransformation(), partitioner));
        List<Tuple2<Integer, Long>> placed = partitioned.map(new RichMapFunction<Long, Tuple2<Integer, Long>>() {
            @Override
            public Tuple2<Integer, Long> map(Long value) {
                return Tuple2.of(getRuntimeContext().getTaskInfo().getIndexOfThisSubtask(), value % 10);
            }
        }).executeAndCollect(1000);

        assertEquals(200, placed.size());
        Map<Long, Integer> subtaskOfKey = new HashMap<>();
        for (Tuple2<Integer, Long> record : placed) {
            // The first record of a key sets its subtask; each later one must match it.
            assertEquals(record.f0, subtaskOfKey.computeIfAbsent(record.f1, k -> record.f0));
            assertEquals(KeyGroupRangeAssignment.assignKeyToParallelOperator(record.f1, 128, 3), record.f0);
        }
        // Keys 0 to 9 all appear.
        assertEquals(10, subtaskOfKey.size());
        assertTrue(partitioner.hasSpecifiedKeysForHash());
        assertEquals("HASH_WITH_SPECIFIED_KEYS", partitioner.toString());
    }
}
