/*
 * Reads state values for a composite key from two sources, HBase qualifier cells and an in-memory
 * pre-table keyed by version, and leaves the per-state-type assembly to subclasses. Stored cell
 * bytes hold a sequence of (version, null flag, value) records. The shared helpers decode those
 * records into a version-ordered map and pick the newest entry that the version filter accepts.
 * VersionBound carries a version limit from one call to the next.
 */
package org.apache.flink.runtime.state.hbase;

import java.io.IOException;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.function.Function;

import javax.annotation.concurrent.GuardedBy;

import org.apache.flink.api.common.typeutils.TypeSerializer;
import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.core.memory.DataInputDeserializer;

public abstract class AbstractStateExtractor<K, N, Q, S, SV> {
    protected final TypeSerializer<SV> stateSerializer;
    protected final Function<Long, Boolean> isTimestampSuitable;
    protected final Function<Long, Boolean> isVersionSuitable;

    public AbstractStateExtractor(
            TypeSerializer<SV> stateSerializer,
            Function<Long, Boolean> isTimestampSuitable,
            Function<Long, Boolean> isVersionSuitable) {
        this.stateSerializer = stateSerializer;
        this.isTimestampSuitable = isTimestampSuitable;
        this.isVersionSuitable = isVersionSuitable;
    }

    protected abstract S getValueFromQualifiersMap(
            Map<byte[], NavigableMap<Long, byte[]>> qualifiersMap, VersionBound versionBound);

    @GuardedBy("syncExecutor")
    protected abstract Tuple2<S, Boolean> getValueFromPreTable(
            Map<HBaseComplexKey<K, N, Q>, NavigableMap<Long, SV>> preTable,
            HBaseComplexKey<K, N, Q> key,
            boolean notNeedAllVersions,
            VersionBound versionBound);

    /**
     * Decodes every cell, flattens all (version, value) pairs, drops versions that
     * isVersionSuitable rejects and returns the pair with the highest version, or null if none
     * pass. The map's own timestamp keys are not checked here.
     */
    protected Map.Entry<Long, SV> getLastSuitableEntry(Map<Long, byte[]> tsToValMap) {
        return tsToValMap.entrySet().stream()
                .flatMap(
                        tsValEntry ->
                                getValuesWithVersionFromBytes(tsValEntry.getValue()).entrySet()
                                        .stream())
                .filter(e -> isVersionSuitable.apply(e.getKey()))
                .max(Map.Entry.comparingByKey())
                .orElse(null);
    }

    /**
     * Unlike the HBase path, no version filter is applied: the entry with the largest key wins,
     * and an empty map gives null.
     */
    protected Map.Entry<Long, SV> getLastSuitableValuePreTable(Map<Long, SV> tsToValMap) {
        return tsToValMap.entrySet().stream().max(Map.Entry.comparingByKey()).orElse(null);
    }

    /**
     * Each record is an 8-byte version, then one flag byte where 1 means null, then the serialized
     * value unless it is null. For example [v=5,flag=1][v=7,flag=0,x] gives {5=null, 7=x}. A
     * repeated version keeps the later value, and an IOException is rethrown unchecked.
     */
    protected TreeMap<Long, SV> getValuesWithVersionFromBytes(byte[] valueBytes) {
        DataInputDeserializer did = new DataInputDeserializer(valueBytes);
        TreeMap<Long, SV> res = new TreeMap<>();
        try {
            while (did.available() > 0) {
                long valVersion = did.readLong();
                byte isNull = did.readByte();
                SV stateVal = isNull == 1 ? null : stateSerializer.deserialize(did);
                res.put(valVersion, stateVal);
            }
            return res;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * getBound unboxes the field, so callers must check isEmpty first; on an unset bound it throws
     * NullPointerException.
     */
    static class VersionBound {
        private Long version = null;

        public long getBound() {
            return version;
        }

        public void setBound(long version) {
            this.version = version;
        }

        public boolean isEmpty() {
            return version == null;
        }
    }
}
