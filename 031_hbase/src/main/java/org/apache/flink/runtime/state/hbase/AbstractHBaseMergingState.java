package org.apache.flink.runtime.state.hbase;

import java.util.Collection;

import org.apache.flink.api.common.typeutils.TypeSerializer;
import org.apache.flink.runtime.state.StateTransformationFunction;
import org.apache.flink.runtime.state.heap.StateTable;
import org.apache.flink.runtime.state.internal.InternalMergingState;

/**
 * Base class for {@link InternalMergingState} that is stored with hbase.
 *
 * @param <K> The type of the key.
 * @param <N> The type of the namespace.
 * @param <IN> The type of elements added to the state.
 * @param <SV> The type of elements in the state.
 * @param <OUT> The type of the result of the state.
 */
public abstract class AbstractHBaseMergingState<K, N, IN, SV, OUT>
        extends AbstractHBaseState<K, N, SV>
        implements InternalMergingState<K, N, IN, SV, OUT> {

    /**
     * Folds merged source state into the target. A target with no state takes the merged value as
     * it is. Otherwise the target comes first in mergeState.
     */
    final class MergeTransformation implements StateTransformationFunction<SV, SV> {
        @Override
        public SV apply(SV targetState, SV merged) throws Exception {
            if (targetState != null) {
                return mergeState(targetState, merged);
            } else {
                return merged;
            }
        }
    }

    private final MergeTransformation mergeTransformation;

    protected AbstractHBaseMergingState(
            StateTable<K, N, SV> stateTable,
            TypeSerializer<K> keySerializer,
            TypeSerializer<SV> valueSerializer,
            TypeSerializer<N> namespaceSerializer,
            SV defaultValue) {

        super(stateTable, keySerializer, valueSerializer, namespaceSerializer, defaultValue);
        this.mergeTransformation = new MergeTransformation();
    }

    @Override
    public void mergeNamespaces(N target, Collection<N> sources) throws Exception {
        // Null or empty sources leave the target and the table untouched.
        if (sources == null || sources.isEmpty()) {
            return;
        }

        SV merged = null;
        StateTable<K, N, SV> map = stateTable;

        // Each source is removed from the table as it is read, so no source namespace keeps state
        // afterwards, even one whose state was null. Null source states are skipped, and the first
        // non-null one starts the accumulator.
        for (N source : sources) {
            // get and remove the next source per namespace/key
            SV sourceState = map.removeAndGetOld(source);

            if (merged != null && sourceState != null) {
                merged = mergeState(merged, sourceState);
            } else if (merged == null) {
                merged = sourceState;
            }
        }

        // write the merged state into the target namespace iff we have merged something,
        // merging it with any state already associated with the target
        if (merged != null) {
            // Skipped when every source was empty, so the target is not created by a merge of
            // nothing.
            map.transform(target, merged, mergeTransformation);
        }
    }

    /** Merges two state values. */
    protected abstract SV mergeState(SV a, SV b) throws Exception;
}
