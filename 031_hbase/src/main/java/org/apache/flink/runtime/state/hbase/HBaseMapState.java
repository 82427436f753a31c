/*
 * Exposes keyed map state on top of a StateTable whose current state map is cast to
 * FlatMapStateMap, so single-entry reads and writes address one user key under the current key and
 * namespace. The current key comes from the table's key context on every call, so callers must set
 * it before using this state. Whole-map views (entries, keys, values, isEmpty, iterator) load the
 * full map for the current key and namespace, and fall back to an empty map when there is none.
 * Iterator removal and entry updates write back through remove and put. getSerializedValue answers
 * queryable-state lookups by an explicit key and namespace instead of the current ones.
 */
package org.apache.flink.runtime.state.hbase;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;

import org.apache.flink.api.common.state.State;
import org.apache.flink.api.common.state.StateDescriptor;
import org.apache.flink.api.common.typeutils.TypeSerializer;
import org.apache.flink.api.common.typeutils.base.MapSerializer;
import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.queryablestate.client.state.serialization.KvStateSerializer;
import org.apache.flink.runtime.state.heap.FlatMapStateMap;
import org.apache.flink.runtime.state.heap.StateTable;
import org.apache.flink.runtime.state.internal.InternalMapState;
import org.apache.flink.util.Preconditions;

/**
 * HBase backend implementation of {@link InternalMapState}.
 */
public class HBaseMapState<K, N, UK, UV> extends AbstractHBaseState<K, N, Map<UK, UV>> implements InternalMapState<K, N, UK, UV> {

	protected HBaseMapState(
		StateTable<K, N, Map<UK, UV>> stateTable,
		TypeSerializer<K> keySerializer,
		TypeSerializer<Map<UK, UV>> valueSerializer,
		TypeSerializer<N> namespaceSerializer,
		Map<UK, UV> defaultValue) {
		super(stateTable, keySerializer, valueSerializer, namespaceSerializer, defaultValue);
	}

	@Override
	public UV get(UK key) {
		K currentKey = stateTable.getInternalKeyContext().getCurrentKey();
		// The cast requires the table's current state map to implement FlatMapStateMap; any other
		// map type fails here with a ClassCastException.
		return ((FlatMapStateMap<K, N, UK, UV>) stateTable.getCurrentStateMap()).getByMapKey(currentKey, key, currentNamespace);
	}

	@Override
	public void put(UK key, UV value) {
		K currentKey = stateTable.getInternalKeyContext().getCurrentKey();
		((FlatMapStateMap<K, N, UK, UV>) stateTable.getCurrentStateMap()).putByMapKey(currentKey, key, currentNamespace, value);
	}

	@Override
	public void putAll(Map<UK, UV> map) {
		// Each entry is written through put on its own, with no batching; an empty map writes
		// nothing.
		for (Map.Entry<UK, UV> entry : map.entrySet()) {
			put(entry.getKey(), entry.getValue());
		}
	}

	@Override
	public void remove(UK key) {
		K currentKey = stateTable.getInternalKeyContext().getCurrentKey();
		((FlatMapStateMap<K, N, UK, UV>) stateTable.getCurrentStateMap()).removeByMapKey(currentKey, key, currentNamespace);
	}

	@Override
	public boolean contains(UK key) {
		K currentKey = stateTable.getInternalKeyContext().getCurrentKey();
		return ((FlatMapStateMap<K, N, UK, UV>) stateTable.getCurrentStateMap()).containsKeyByMapKey(currentKey, key, currentNamespace);
	}

	@Override
	public void clear() {
		// Removes the current map's user keys one at a time through the state map, so clearing
		// costs one remove per entry.
		keys().forEach(this::remove);
	}

	private Map<UK, UV> getCurrentMap() {
		K currentKey = stateTable.getInternalKeyContext().getCurrentKey();
		Map<UK, UV> result = stateTable.getCurrentStateMap().get(currentKey, currentNamespace);
		// Missing state becomes an empty map, so the view methods below never return null.
		return Optional.ofNullable(result).orElse(Collections.emptyMap());
	}

	// ------------------ Supported actions ------------------

	@Override
	public Iterable<Map.Entry<UK, UV>> entries() {
		return getCurrentMap().entrySet();
	}

	@Override
	public Iterable<UK> keys() {
		return getCurrentMap().keySet();
	}

	@Override
	public Iterable<UV> values() {
		return getCurrentMap().values();
	}

	@Override
	public Iterator<Map.Entry<UK, UV>> iterator() {

		return new Iterator<Map.Entry<UK, UV>>() {

			// The entry iterator is taken once, when this iterator is created, from the map loaded
			// by entries().
			private final Iterator<Map.Entry<UK, UV>> mapIterator = entries().iterator();

			// Holds the last entry returned by next; it is reset after remove, so a second remove
			// without a new next throws.
			private HBaseMapEntry current;

			@Override
			public boolean hasNext() {
				return mapIterator.hasNext();
			}

			@Override
			public Map.Entry<UK, UV> next() {
				current = new HBaseMapEntry(mapIterator.next());
				return current;
			}

			@Override
			public void remove() {
				if (current == null) {
					throw new IllegalStateException("no element to remove");
				}
				HBaseMapState.this.remove(current.getKey());
				current = null;
			}

			// Copies the key and value out of the loaded entry, so updates go through the state
			// map rather than through the loaded map.
			class HBaseMapEntry implements Map.Entry<UK, UV> {
				private UK key;
				private UV value;

				public HBaseMapEntry(Map.Entry<UK, UV> entry) {
					this.key = entry.getKey();
					this.value = entry.getValue();
				}

				@Override
				public UK getKey() {
					return key;
				}

				@Override
				public UV getValue() {
					return value;
				}

				@Override
				public UV setValue(UV value) {
					UV oldValue = this.value;
					this.value = value;
					// Writes the new value into state under the entry's key; the returned old
					// value is the one seen when the entry was read.
					HBaseMapState.this.put(key, value);
					return oldValue;
				}
			}
		};
	}

	@Override
	public boolean isEmpty() {
		return getCurrentMap().isEmpty();
	}

	@Override
	public TypeSerializer<K> getKeySerializer() {
		return keySerializer;
	}

	@Override
	public TypeSerializer<N> getNamespaceSerializer() {
		return namespaceSerializer;
	}

	@Override
	public TypeSerializer<Map<UK, UV>> getValueSerializer() {
		return valueSerializer;
	}

	@Override
	public byte[] getSerializedValue(byte[] serializedKeyAndNamespace, TypeSerializer<K> safeKeySerializer, TypeSerializer<N> safeNamespaceSerializer, TypeSerializer<Map<UK, UV>> safeValueSerializer) throws Exception {
		Preconditions.checkNotNull(serializedKeyAndNamespace);
		Preconditions.checkNotNull(safeKeySerializer);
		Preconditions.checkNotNull(safeNamespaceSerializer);
		Preconditions.checkNotNull(safeValueSerializer);

		Tuple2<K, N> keyAndNamespace = KvStateSerializer.deserializeKeyAndNamespace(
			serializedKeyAndNamespace, safeKeySerializer, safeNamespaceSerializer);

		// Reads by the deserialized key and namespace, not by the key context's current key.
		Map<UK, UV> result = stateTable.get(keyAndNamespace.f0, keyAndNamespace.f1);
		// Assumes the caller's value serializer is a MapSerializer, whose key and value
		// serializers encode the entries.
		MapSerializer<UK, UV> safeMapSerializer = (MapSerializer<UK, UV>) safeValueSerializer;
		if (result == null) {
			return null;
		}
		return KvStateSerializer.serializeMap(result.entrySet(), safeMapSerializer.getKeySerializer(), safeMapSerializer.getValueSerializer());
	}

	@SuppressWarnings("unchecked")
	static <UK, UV, K, N, SV, S extends State, IS extends S> IS create(
		StateDescriptor<S, SV> stateDesc,
		StateTable<K, N, SV> stateTable,
		TypeSerializer<K> keySerializer) {
		// The casts rely on the descriptor and table holding map-typed state; no check is made
		// here.
		return (IS) new HBaseMapState<>(
			(StateTable<K, N, Map<UK, UV>>) stateTable,
			keySerializer,
			(TypeSerializer<Map<UK, UV>>) stateTable.getStateSerializer(),
			stateTable.getNamespaceSerializer(),
			(Map<UK, UV>) stateDesc.getDefaultValue());
	}
}
