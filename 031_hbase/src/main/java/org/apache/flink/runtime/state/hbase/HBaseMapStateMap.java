/*
 * Stores map state flat: each user key becomes an HBase column qualifier and each value is encoded
 * with the map's value serializer. A read merges pending writes, held in a pre-table buffer that
 * is reached through syncExecutor, with the row fetched from HBase. Buffered entries override
 * stored ones, and a buffered null value marks a deleted user key. Single-entry operations call
 * base-class methods that take the user key as an extra argument, and whole-map writes and
 * removals are broken into per-key calls. get casts the buffer to the type made by
 * initHBasePreTableBuffer, so that method must run before any read.
 */
package org.apache.flink.runtime.state.hbase;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Optional;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

import org.apache.flink.api.common.typeutils.TypeSerializer;
import org.apache.flink.api.common.typeutils.base.MapSerializer;
import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.core.memory.DataOutputSerializer;
import org.apache.flink.runtime.state.StateTransformationFunction;
import org.apache.flink.runtime.state.heap.FlatMapStateMap;
import org.apache.hadoop.hbase.client.Get;
import org.apache.hadoop.hbase.client.Result;

/**
 * HBase implementation of map type state.
 */
public class HBaseMapStateMap<K, N, UK, UV> extends AbstractHBaseStateMap<K, N, UK, Map<UK, UV>, UV>
	implements FlatMapStateMap<K, N, UK, UV> {

	private final TypeSerializer<UK> ukSerializer;
	private final TypeSerializer<UV> uvSerializer;

	public HBaseMapStateMap(
		TypeSerializer<K> keySerializer,
		TypeSerializer<N> namespaceSerializer,
		TypeSerializer<Map<UK, UV>> stateSerializer) {

		super(keySerializer, namespaceSerializer);

		// The state serializer must be a MapSerializer; its key serializer encodes qualifiers and
		// its value serializer encodes cell values.
		this.ukSerializer = ((MapSerializer<UK, UV>) stateSerializer).getKeySerializer();
		this.uvSerializer = ((MapSerializer<UK, UV>) stateSerializer).getValueSerializer();
		// The extractor decodes cell values with the value serializer, filters cells with this
		// map's timestamp and version checks, and turns qualifier bytes back into user keys.
		this.stateExtractor = new MapStateExtractor<>(
			uvSerializer,
			this::isTimestampSuitable,
			this::isVersionSuitable,
			uk -> deserialize(uk, ukSerializer));
	}

	@Override
	byte[] serializeQualifier(@Nullable UK qualifier) {
		try {
			// IOException is wrapped in a RuntimeException because the overridden signature
			// declares no checked exception.
			return serializeUserKeyAsQualifier(qualifier);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	TypeSerializer<UV> getStateSerializer() {
		return uvSerializer;
	}

	@Override
	boolean needMergeValues() {
		return true;
	}

	@Override
	Map<UK, UV> mergeValues(Map<UK, UV> preState, Map<UK, UV> hbaseState) {
		// Buffered entries win over stored ones and are applied to hbaseState in place. For
		// example, buffered {a:null, b:2} over stored {a:1, c:3} gives {b:2, c:3}.
		Map<UK, UV> res;
		if (hbaseState == null) {
			res = preState;
		} else {
			if (preState != null) {
				for (Map.Entry<UK, UV> e : preState.entrySet()) {
					if (e.getValue() == null) {
						hbaseState.remove(e.getKey());
					} else {
						hbaseState.put(e.getKey(), e.getValue());
					}
				}
			}
			res = hbaseState;
		}
		if (res == null) {
			return null;
		}
		// Each call to remove(null) drops one null value, so the loop repeats until no null
		// remains.
		while (res.values().remove(null)) {
		}
		// An empty result becomes null, so callers see the state as absent rather than as an empty
		// map.
		if (res.isEmpty()) {
			return null;
		}
		return res;
	}

	@Override
	void specRemove(Map<HBaseComplexKey<K, N, UK>, NavigableMap<Long, UV>> preTable, HBaseComplexKey<K, N, UK> deleteKey) {
		// Every buffered entry that partially matches the deleted key is replaced by one shared
		// map whose single version, Long.MAX_VALUE, holds null.
		NavigableMap<Long, UV> nullMap = new TreeMap<>();
		nullMap.put(Long.MAX_VALUE, null);
		preTable.replaceAll((k, v) -> k.partiallyEquals(deleteKey) ? nullMap : v);
	}

	@Override
	public void initHBasePreTableBuffer(int bufferCapacity, int maxBufferCapacity) {
		this.hBasePreTableBuffer =
			new HBaseMapStatePreTableBuffer(stateExtractor, bufferCapacity, maxBufferCapacity);
	}

	@Override
	boolean specContains(Map<HBaseComplexKey<K, N, UK>, NavigableMap<Long, UV>> preTable, HBaseComplexKey<K, N, UK> key) {
		// Linear scan of the whole buffer, so the cost grows with the number of buffered entries.
		for (Map.Entry<HBaseComplexKey<K, N, UK>, NavigableMap<Long, UV>> e : preTable.entrySet()) {
			if (e.getKey().partiallyEquals(key)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Map<UK, UV> get(K key, N namespace) {
		readCount++;
		try {
			// Built without a user key, because the whole map for this key and namespace is
			// wanted.
			HBaseComplexKey<K, N, UK> preKey = new HBaseComplexKey<>(key, namespace, null);
			Tuple2<Map<UK, UV>, Boolean> preStateTuple =
				syncExecutor.execute(() -> ((HBaseMapStatePreTableBuffer) hBasePreTableBuffer).getMapValue(preKey, false));
			Map<UK, UV> preState = preStateTuple.f0;
			byte[] serializedKey = serializeKey(key);
			byte[] serializedNamespace = serializeNameSpace(namespace);
			Get get = createGet(serializedKey, serializedNamespace, null);
			// Blocks until the HBase read finishes.
			Result result = hbaseTable.get(get).get();
			Map<byte[], NavigableMap<Long, byte[]>> qualifiersMap = getQualifiersMapFromResult(serializedNamespace, result);
			// With no stored row, the buffered map is the answer once its null deletion markers
			// are stripped; if nothing remains, null is returned.
			if (qualifiersMap == null) {
				if (preState != null) {
					while (preState.values().remove(null)) {
					}
					if (preState.isEmpty()) {
						return null;
					}
				}
				return preState;
			}
			if (preState != null) {
				return mergeValues(
					preState,
					stateExtractor.getValueFromQualifiersMap(qualifiersMap, new AbstractStateExtractor.VersionBound()));
			}
			return stateExtractor.getValueFromQualifiersMap(qualifiersMap, new AbstractStateExtractor.VersionBound());
		} catch (IOException | InterruptedException | ExecutionException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public UV getByMapKey(K partKey, UK mapKey, N namespace) {
		Map<UK, UV> singletonMap = get(partKey, namespace, mapKey);
		// Looks up the single user key in the returned map, with null treated as empty, so a
		// missing entry yields null.
		return Optional.ofNullable(singletonMap).orElse(Collections.emptyMap()).get(mapKey);
	}

	@Override
	public boolean containsKeyByMapKey(K partKey, UK mapKey, N namespace) {
		return containsKey(partKey, namespace, mapKey);
	}

	@Override
	public void put(K key, N namespace, Map<UK, UV> state) {
		// Writes each entry separately; user keys already stored but absent from the given map are
		// left in place.
		state.forEach((uk, uv) -> putByMapKey(key, uk, namespace, uv));
	}

	@Override
	public void putByMapKey(K partKey, UK mapKey, N namespace, UV value) {
		put(partKey, namespace, mapKey, value);
	}

	public UV putByMapKeyAndGetOld(K partKey, UK mapKey, N namespace, UV value) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void remove(K key, N namespace) {
		removeAndGetOld(key, namespace);
	}

	@Override
	public void removeByMapKey(K partKey, UK mapKey, N namespace) {
		remove(partKey, namespace, mapKey);
	}

	@Override
	public Map<UK, UV> removeAndGetOld(K key, N namespace) {
		// Reads the full merged map first, then removes its keys one by one; the map read before
		// removal is returned, or null if there was none.
		Map<UK, UV> map = get(key, namespace);
		if (map != null) {
			map.keySet().forEach(uk -> removeByMapKey(key, uk, namespace));
		}
		return map;
	}

	public UV removeByMapKeyAndGetOld(K partKey, UK mapKey, N namespace) {
		Map<UK, UV> singletonMap = removeAndGetOld(partKey, namespace, mapKey);
		return Optional.ofNullable(singletonMap).orElse(Collections.emptyMap()).get(mapKey);
	}

	public <T> void transformByMapKey(K partKey, UK mapKey, N namespace, T value, StateTransformationFunction<UV, T> transformation) throws Exception {

	}

	//--------------------Unused methods--------------------

	public Map<UK, UV> getFirstEntryByPartKey(K partKey, N namespace) {
		return null;
	}

	public Iterator<UK> mapKeysIterator(K partKey, N namespace) {
		return null;
	}

	//--------------------Serializer methods--------------------

	private byte[] serializeUserKeyAsQualifier(UK userKey) throws IOException {
		// The buffer starts at 4 bytes and grows as needed; getCopyOfBuffer returns only the
		// written bytes.
		DataOutputSerializer dos = new DataOutputSerializer(4);
		ukSerializer.serialize(userKey, dos);
		return dos.getCopyOfBuffer();
	}

	// --------------------Utility classes--------------------

	private class HBaseMapStatePreTableBuffer
		extends HBasePreTableBuffer<K, N, UK, Map<UK, UV>, UV> {

		public HBaseMapStatePreTableBuffer(
			AbstractStateExtractor<K, N, UK, Map<UK, UV>, UV> stateExtractor,
			int bufferCapacity,
			int maxBufferCapacity) {

			super(stateExtractor, bufferCapacity, maxBufferCapacity);
		}

		@GuardedBy("syncExecutor")
		public Tuple2<Map<UK, UV>, Boolean> getMapValue(
			HBaseComplexKey<K, N, UK> key,
			boolean notNeedAllVersions) {

			// The extractor is consulted only when some buffered entry partially matches the key;
			// otherwise the result is (null, true).
			if (HBaseMapStateMap.this.specContains(preTableState, key)) {
				readCount++;
				return stateExtractor.getValueFromPreTable(
					preTableState, key, notNeedAllVersions, new AbstractStateExtractor.VersionBound());
			}
			return Tuple2.of(null, true);
		}
	}
}
