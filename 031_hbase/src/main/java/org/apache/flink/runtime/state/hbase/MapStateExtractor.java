package org.apache.flink.runtime.state.hbase;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.NavigableMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.flink.api.common.typeutils.TypeSerializer;
import org.apache.flink.api.java.tuple.Tuple2;

/**
 * Map state keeps one qualifier per user key, and each cell holds a serialized user value.
 */
public class MapStateExtractor<K, N, UK, UV> extends
	AbstractStateExtractor<K, N, UK, Map<UK, UV>, UV> {
	private final Function<byte[], UK> deserializeUserKey;

	public MapStateExtractor(TypeSerializer<UV> stateSerializer,
							 Function<Long, Boolean> isTimestampSuitable,
							 Function<Long, Boolean> isVersionSuitable,
							 Function<byte[], UK> deserializeUserKey) {
		super(stateSerializer, isTimestampSuitable, isVersionSuitable);
		this.deserializeUserKey = deserializeUserKey;
	}

	/**
	 * Extracts value of state from map which was queried from HBase and resolvers.
	 *
	 * @param qualifiersMap mapping of qualifier to map of timestamp and value.
	 * @param maxVersion    maximum version to extract, and afterwards it would be updated with
	 *                      max version encountered, which can be used for extraction
	 *                      next non-snapshotted state values.
	 * @return extracted value of state (e.g. ValueState, ListState ...)
	 */
	@Override
	public Map<UK, UV> getValueFromQualifiersMap(Map<byte[], NavigableMap<Long, byte[]>> qualifiersMap,
												 VersionBound maxVersion) {
		if (qualifiersMap == null) {
			return null;
		}

		// Qualifiers with no suitable entry, or whose entry value is null, are left out of the
		// result. Collectors.toMap throws IllegalStateException if two qualifiers turn into equal
		// user keys.
		Map<UK, UV> result =
			qualifiersMap.entrySet().stream().map(e -> {
				Map.Entry<Long, UV> entry = getLastSuitableEntry(e.getValue());
				if (entry != null) {
					UK uKey = deserializeUserKey.apply(e.getKey());
					return new AbstractMap.SimpleEntry<>(uKey, entry.getValue());
				}
				return null;
			}).filter(e -> e != null && e.getValue() != null).collect(Collectors.toMap(
				AbstractMap.SimpleEntry::getKey, AbstractMap.SimpleEntry::getValue));

		// An empty map is reported as null, not as an empty map.
		if (result.isEmpty()) {
			return null;
		}
		return result;
	}

	/**
	 * Extracts value of state from in-memory table which was set during current checkpoint.
	 *
	 * @param preTable	  in-memory table.
	 * @param preKey		key for fetching data from pre table
	 * @param notNeedAllVersions flag whether needs to fetch all versions or just the latest one
	 * @param minVersion    minimum version to extract, and afterwards it would be updated with
	 *                      min version encountered, which can be used for extraction
	 *                      older but not snapshotted state values.
	 * @return extracted value of state
	 */
	@Override
	public Tuple2<Map<UK, UV>, Boolean> getValueFromPreTable(
		Map<HBaseComplexKey<K, N, UK>, NavigableMap<Long, UV>> preTable,
		HBaseComplexKey<K, N, UK> preKey, boolean notNeedAllVersions, VersionBound minVersion) {
		Map<UK, UV> result = new HashMap<>();

		// A null qualifier asks for the whole map, so every pre-table key partially equal to
		// preKey is collected.
		if (preKey.qualifier == null) {
			// TODO scanning the whole pre table may be slow if the map has very many qualifiers
			for (Map.Entry<HBaseComplexKey<K, N, UK>, NavigableMap<Long, UV>> e : preTable.entrySet() ) {
				if (e.getKey().partiallyEquals(preKey)) {
					Map.Entry<Long, UV> entry = getLastSuitableValuePreTable(e.getValue());
					// When notNeedAllVersions is false, a null value is kept, so the user key
					// shows up mapped to null.
					if (entry.getValue() == null && notNeedAllVersions) {
						continue;
					}
					result.put(e.getKey().qualifier, entry.getValue());
				}
			}
		} else {
			// preTable.get returns null when the key is absent, and that null is passed on
			// unchanged.
			Map.Entry<Long, UV> entry = getLastSuitableValuePreTable(preTable.get(preKey));

			if (entry.getValue() != null || !notNeedAllVersions) {
				result.put(preKey.qualifier, entry.getValue());
			}
		}

		// The merge flag is always true here, whatever was found.
		if (result.isEmpty()) {
			return Tuple2.of(null, true);
		} else {
			return Tuple2.of(result, true);
		}
	}
}
