package org.apache.flink.runtime.state.hbase;

import java.util.Arrays;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Optional;
import java.util.function.Function;

import org.apache.flink.api.common.typeutils.TypeSerializer;
import org.apache.flink.api.java.tuple.Tuple2;

/**
 * Reads value state stored under a single qualifier, where the newest suitable cell gives the
 * value.
 */
public class ValueStateExtractor<K, N, S> extends
	AbstractStateExtractor<K, N,
		String, S, S> {
	private final byte[] serializedQualifier;

	public ValueStateExtractor(TypeSerializer<S> stateSerializer,
							   Function<Long, Boolean> isTimestampSuitable,
							   Function<Long, Boolean> isVersionSuitable,
							   byte[] serializedQualifier) {
		super(stateSerializer, isTimestampSuitable, isVersionSuitable);
		this.serializedQualifier = serializedQualifier;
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
	public S getValueFromQualifiersMap(Map<byte[], NavigableMap<Long, byte[]>> qualifiersMap,
									   VersionBound maxVersion) {
		// Only one qualifier, equal to serializedQualifier, is expected. With assertions off, an
		// empty map makes findFirst().get() throw NoSuchElementException.
		assert qualifiersMap.size() == 1;
		Map.Entry<byte[], NavigableMap<Long, byte[]>> entry
			= qualifiersMap.entrySet()
			.stream()
			.findFirst()
			.get();
		assert Arrays.equals(entry.getKey(), serializedQualifier);

		// Null when no cell is suitable. A suitable entry whose value is null also gives null.
		return Optional.ofNullable(getLastSuitableEntry(entry.getValue()))
			.map(Map.Entry::getValue)
			.orElse(null);
	}

	/**
	 * Extracts value of state from map which was set during current checkpoint.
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
	public Tuple2<S, Boolean> getValueFromPreTable(
		Map<HBaseComplexKey<K, N, String>, NavigableMap<Long, S>> preTable,
		HBaseComplexKey<K, N, String> preKey, boolean notNeedAllVersions, VersionBound minVersion) {
		// preTable.get returns null for an absent key, and that null is passed on as is.
		S ret = Optional.ofNullable(getLastSuitableValuePreTable(preTable.get(preKey)))
			.map(Map.Entry::getValue)
			.orElse(null);

		// The flag is always false here. The list extractor, by contrast, returns true when older
		// values may still need merging.
		return Tuple2.of(ret, false);
	}
}
