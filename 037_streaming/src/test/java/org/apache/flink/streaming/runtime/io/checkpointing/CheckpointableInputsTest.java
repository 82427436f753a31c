/*
 * Builds CheckpointableInputs from network gates grouped per input plus a source input. It checks
 * that get returns them in one array ordered by gate index, with the source input between the
 * gates at indexes 0 and 2. It then replaces inputs and checks that the change lands in that same
 * array.
 */
package org.apache.flink.streaming.runtime.io.checkpointing;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import org.apache.flink.api.common.eventtime.WatermarkStrategy;
import org.apache.flink.api.connector.source.lib.NumberSequenceSource;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.runtime.io.network.partition.consumer.CheckpointableInput;
import org.apache.flink.runtime.io.network.partition.consumer.IndexedInputGate;
import org.apache.flink.runtime.operators.coordination.MockOperatorEventGateway;
import org.apache.flink.streaming.api.operators.SourceOperator;
import org.apache.flink.streaming.runtime.io.MockIndexedInputGate;
import org.apache.flink.streaming.runtime.io.StreamTaskSourceInput;
import org.apache.flink.streaming.runtime.tasks.TestProcessingTimeService;
import org.junit.jupiter.api.Test;

/** J4: a task's network gates and source input ordered by gate index; a changed gate takes its slot. */
class CheckpointableInputsTest {

    @Test
    void ordersByGateIndexAndReplacesChangedGatesInPlace() {
        IndexedInputGate gate0 = new MockIndexedInputGate(0, 1);
        IndexedInputGate gate2 = new MockIndexedInputGate(2, 1);
        StreamTaskSourceInput<Long> sourceInput = new StreamTaskSourceInput<>(sequenceSourceOperator(), 1, 1);
        @SuppressWarnings("unchecked")
        List<IndexedInputGate>[] gatesPerInput = new List[] {List.of(gate2), List.of(gate0)};
        CheckpointableInputs inputs = CheckpointableInputs.from(gatesPerInput, List.of(sourceInput));
        // Kept to show that get returns the live array: the replacement below shows up in it.
        CheckpointableInput[] taken = inputs.get();
        assertArrayEquals(new CheckpointableInput[] {gate0, sourceInput, gate2}, taken);

        IndexedInputGate newGate2 = new MockIndexedInputGate(2, 4);
        IndexedInputGate unknownGate = new MockIndexedInputGate(5, 1);
        // A gate with index 5 has no slot and is passed over; the new gate with index 2 takes the
        // old one's slot.
        inputs.replaceCheckpointableInputs(List.of(unknownGate, newGate2));
        assertArrayEquals(new CheckpointableInput[] {gate0, sourceInput, newGate2}, taken);
        assertSame(sourceInput, inputs.get(1));
    }

    /**
     * A SourceOperator over the numbers 1 to 3, needed only to construct the
     * StreamTaskSourceInput; it is never run.
     */
    private static SourceOperator<Long, ?> sequenceSourceOperator() {
        NumberSequenceSource source = new NumberSequenceSource(1, 3);
        return new SourceOperator<>(source::createReader, new MockOperatorEventGateway(), source.getSplitSerializer(),
                WatermarkStrategy.noWatermarks(), new TestProcessingTimeService(), new Configuration(), "localhost", false, () -> true);
    }
}
