package org.apache.flink.streaming.runtime.io.checkpointing;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.apache.flink.runtime.io.network.partition.consumer.CheckpointableInput;
import org.apache.flink.runtime.io.network.partition.consumer.IndexedInputGate;
import org.apache.flink.streaming.runtime.io.StreamTaskSourceInput;

/**
 * Holds the checkpointable inputs of a task in ascending input gate index order.
 */
public class CheckpointableInputs {

    private final CheckpointableInput[] checkpointableInputs;

    public CheckpointableInputs(CheckpointableInput[] checkpointableInputs) {
        this.checkpointableInputs = checkpointableInputs;
    }

    public CheckpointableInput[] get() {
        return checkpointableInputs;
    }

    public CheckpointableInput get(int idx) {
        return checkpointableInputs[idx];
    }

    /**
     * Replaces in place, so arrays already obtained from get() see the change. Only
     * IndexedInputGate entries with a matching index are swapped; a gate matching no entry is
     * skipped.
     */
    public void replaceCheckpointableInputs(List<IndexedInputGate> changedInputGates) {
        for (IndexedInputGate ig : changedInputGates) {
            for (int i = 0; i < checkpointableInputs.length; i++) {
                CheckpointableInput checkpointableInput = checkpointableInputs[i];
                if (checkpointableInput instanceof IndexedInputGate) {
                    if (checkpointableInput.getInputGateIndex() == ig.getGateIndex()) {
                        checkpointableInputs[i] = ig;
                    }
                }

            }
        }
    }

    /**
     * Network gates and source inputs are merged and sorted by input gate index, so array position
     * follows that index.
     */
    public static CheckpointableInputs from(
            List<IndexedInputGate>[] inputGates, List<StreamTaskSourceInput<?>> sourceInputs) {
        return new CheckpointableInputs(
                Stream.concat(Arrays.stream(inputGates).flatMap(Collection::stream), sourceInputs.stream())
                        .sorted(Comparator.comparing(CheckpointableInput::getInputGateIndex))
                        .toArray(CheckpointableInput[]::new));
    }


}
