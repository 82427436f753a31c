/*
 * Stores list state in HBase under one fixed qualifier per key and namespace, while values not yet
 * written are buffered in memory by version. On flush, the buffered lists for a key are joined
 * into one cell per run, and a null version acts as a reset that discards earlier elements. Reads
 * combine the HBase list with buffered entries, HBase elements first. The nested iterator walks
 * scan results, merges each one with any matching buffered entry, removes that entry from the
 * buffer and then continues over the remaining buffered entries.
 */
package org.apache.flink.runtime.state.hbase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;

import javax.annotation.Nullable;

import org.apache.flink.api.common.typeutils.TypeSerializer;
import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.core.memory.DataOutputSerializer;
import org.apache.flink.runtime.state.StateEntry;
import org.apache.flink.runtime.state.StateTransformationFunction;
import org.apache.flink.runtime.state.hbase.serializer.HBaseStringSerializer;
import org.apache.flink.util.Preconditions;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Scan;

/** HBaseListStateMap. */
public class HBaseListStateMap<K, N, S>
        extends AbstractHBaseStateMap<K, N, String, List<S>, List<S>> {

    protected final TypeSerializer<List<S>> stateSerializer;
    /**
     * Every qualifier of this map serializes to the bytes of "q", because serializeQualifier
     * ignores its argument.
     */
    private final byte[] serializedQualifier = localSerializeQualifier("q");

    public HBaseListStateMap(
            TypeSerializer<K> keySerializer,
            TypeSerializer<N> namespaceSerializer,
            TypeSerializer<List<S>> stateSerializer) {
        super(keySerializer, namespaceSerializer);
        this.stateSerializer = stateSerializer;
        // The extractor gets the fixed qualifier bytes together with this map's timestamp and
        // version filters.
        stateExtractor =
                new ListStateExtractor<>(
                        stateSerializer,
                        this::isTimestampSuitable,
                        this::isVersionSuitable,
                        serializedQualifier);
    }

    /**
     * Reads the current merged list, applies the transformation and stores the result. When a list
     * already exists, a null is stored first, so the new value replaces the old list instead of
     * being appended after it.
     */
    @Override
    public <T> void transform(
            K key, N namespace, T value, StateTransformationFunction<List<S>, T> transformation)
            throws Exception {

        List<S> s = get(key, namespace);
        if (s != null) {
            // clean preTable
            put(key, namespace, null);
        }
        put(key, namespace, transformation.apply(s, value));
    }

    @Override
    protected void addJoinedValueToPuts(
            NavigableMap<Long, List<S>> longListNavigableMap,
            byte[] serializedKey,
            byte[] serializedNamespace,
            byte[] serializedQualifier,
            List<Put> puts)
            throws IOException {
        // Entries are visited in ascending version order. For example, {1=[a], 2=null, 3=[b,c]}
        // emits a null put at version 2 and clears [a], then collects [b,c], so the final put
        // carries [b,c] with version 3, the last key seen.
        List<S> resList = new ArrayList<>();
        long version = 0;
        for (Map.Entry<Long, List<S>> entry : longListNavigableMap.entrySet()) {
            version = entry.getKey();
            if (entry.getValue() == null) {
                // if we found null - we need to add it to hbase and clean resList (cause the rest
                // of the entries are only after the null entry in hbase)
                resList.clear();
                puts.add(
                        createPut(
                                serializedKey,
                                serializedNamespace,
                                serializedQualifier,
                                serializeState(null, version)));
            } else {
                resList.addAll(entry.getValue());
            }
        }
        // If the last entry was null, or every list was empty, only the null puts are emitted.
        if (!resList.isEmpty()) {
            puts.add(
                    createPut(
                            serializedKey,
                            serializedNamespace,
                            serializedQualifier,
                            serializeState(resList, version)));
        }
    }

    @Override
    protected void checkState(List<S> state) {
        for (S s : state) {
            Preconditions.checkNotNull(s, "You cannot add null to a ListState.");
        }
    }

    @Override
    byte[] serializeQualifier(@Nullable String qualifier) {
        return serializedQualifier;
    }

    @Override
    TypeSerializer<List<S>> getStateSerializer() {
        return stateSerializer;
    }

    /**
     * Starts with a small buffer that grows as needed; getCopyOfBuffer returns only the bytes
     * written.
     */
    private byte[] localSerializeQualifier(String qualifier) {
        try {
            DataOutputSerializer dos = new DataOutputSerializer(4);
            HBaseStringSerializer.INSTANCE.serialize(qualifier, dos);
            return dos.getCopyOfBuffer();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    boolean needMergeValues() {
        return true;
    }

    @Override
    List<S> mergeValues(List<S> preState, List<S> hbaseState) {
        if (hbaseState == null) {
            return preState;
        }
        if (preState != null) {
            hbaseState.addAll(preState);
        }
        return hbaseState;
    }

    @Override
    HBaseListStateMap<K, N, S>.HBaseStateMapIterator newIterator(Scan scan) {
        return new HBaseStateMapIterator(scan);
    }

    /**
     * Extends the base iterator so that each HBase row is combined with the buffered list for the
     * same key and namespace.
     */
    private class HBaseStateMapIterator
            extends AbstractHBaseStateMap<K, N, String, List<S>, List<S>>.HBaseStateMapIterator {

        public HBaseStateMapIterator(Scan hbaseScan) {
            super(hbaseScan);
        }

        @Override
        protected void advanceWithHBase() {
            // Repeats until it reaches an entry with non-null state whose key is no longer in the
            // buffer.
            do {
                // here we try to advance the results
                if (!columnFamiliesIterator.hasNext()) {
                    boolean advanceSuccess = advanceResultIterator();
                    // if hbase result scanned all - finish with hbase scanning
                    if (!advanceSuccess) {
                        // Once HBase is exhausted, iteration switches to the buffered entries that
                        // remain; a null nextStateEntry means HBase produced nothing more.
                        preTableIterator = stateEntryMap.entrySet().iterator();
                        nextStateEntry = null;
                        return;
                    }
                }

                // A fresh bound for each entry, shared by the HBase assembly and the pre-table
                // lookup for that same entry.
                final AbstractStateExtractor.VersionBound versionBound =
                        new AbstractStateExtractor.VersionBound();
                nextStateEntry = assembleNextStateEntryToReturn(versionBound);
                HBaseComplexKey<K, N, String> preKey =
                        new HBaseComplexKey<>(
                                nextStateEntry.getKey(), nextStateEntry.getNamespace(), null);
                // if we got value from hbase - we need to merge it with the one from preTable (if
                // it exists)
                Tuple2<List<S>, Boolean> preStateTuple =
                        stateExtractor.getValueFromPreTable(stateEntryMap, preKey, false, versionBound);
                List<S> preState = preStateTuple.f0;
                // When specContains matches, the buffered entry is consumed here and is not
                // visited again in the later buffer pass.
                if (specContains(stateEntryMap, preKey)) {
                    // this entry will be not checked further by the hbase iterator
                    stateEntryMap.remove(preKey);
                    // Merges with the HBase state only when the extractor's flag is true;
                    // otherwise the buffered state alone is returned.
                    if (preStateTuple.f1) {
                        preState = mergeValues(preState, nextStateEntry.getState());
                    }
                    nextStateEntry =
                            new StateEntry.SimpleStateEntry<>(
                                    nextStateEntry.getKey(),
                                    nextStateEntry.getNamespace(),
                                    preState);
                }
            } while (nextStateEntry.getState() == null
                    || stateEntryMap.containsKey(
                            new HBaseComplexKey<>(
                                    nextStateEntry.getKey(),
                                    nextStateEntry.getNamespace(),
                                    null)));
        }
    }
}
