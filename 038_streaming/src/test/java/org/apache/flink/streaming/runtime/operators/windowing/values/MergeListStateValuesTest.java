/*
 * Before each test, opens a keyed operator harness, takes its keyed state backend and fills a
 * ListState for key "a" with x then y. The tests check that merging appends the state's values to
 * a given collection and returns that same collection. They also check that a null target yields a
 * new list for a key with values but stays null for a key without.
 */
package org.apache.flink.streaming.runtime.operators.windowing.values;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.flink.api.common.state.ListState;
import org.apache.flink.api.common.state.ListStateDescriptor;
import org.apache.flink.api.common.typeinfo.Types;
import org.apache.flink.runtime.state.KeyedStateBackend;
import org.apache.flink.runtime.state.VoidNamespace;
import org.apache.flink.runtime.state.VoidNamespaceSerializer;
import org.apache.flink.streaming.api.operators.StreamMap;
import org.apache.flink.streaming.util.KeyedOneInputStreamOperatorTestHarness;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J2: a keyed ListState of an operator's state backend merged into a collection. */
class MergeListStateValuesTest {

    private KeyedOneInputStreamOperatorTestHarness<String, String, String> harness;
    private KeyedStateBackend<String> backend;
    private ListState<String> state;
    private final MergeListStateValues<String, Iterable<String>, ListState<String>> merge = new MergeListStateValues<>();

    @BeforeEach
    void openBackend() throws Exception {
        // An identity map keyed by the string itself; it only supplies an opened keyed backend.
        harness = new KeyedOneInputStreamOperatorTestHarness<>(new StreamMap<String, String>(v -> v), v -> v, Types.STRING);
        harness.open();
        backend = harness.getOperator().getKeyedStateBackend();
        // The state lives in the void namespace, so only the current key selects its values.
        state = backend.getPartitionedState(VoidNamespace.INSTANCE, VoidNamespaceSerializer.INSTANCE,
                new ListStateDescriptor<>("values", Types.STRING));
        // Values are added under key "a"; key "b" is never given any.
        backend.setCurrentKey("a");
        state.add("x");
        state.add("y");
    }

    @AfterEach
    void close() throws Exception {
        harness.close();
    }

    @Test
    void appendsStateValuesToTheTargetInOrder() throws Exception {
        Collection<String> target = new ArrayList<>(List.of("w"));
        // The returned collection is the target itself, not a copy.
        assertSame(target, merge.mergeValues(target, state));
        assertEquals(List.of("w", "x", "y"), target);
    }

    @Test
    void nullTargetGetsANewListOnlyWhenTheStateHoldsValues() throws Exception {
        assertEquals(List.of("x", "y"), merge.mergeValues(null, state));
        backend.setCurrentKey("b");
        assertNull(merge.mergeValues(null, state));
    }
}
