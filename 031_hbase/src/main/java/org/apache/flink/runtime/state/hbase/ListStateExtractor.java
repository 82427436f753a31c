package org.apache.flink.runtime.state.hbase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.function.Function;

import org.apache.flink.api.common.typeutils.TypeSerializer;
import org.apache.flink.api.java.tuple.Tuple2;

/**
 * Reads list state stored under a single qualifier, where each timestamped cell holds a map of
 * versions to lists that are concatenated into one result.
 */
public class ListStateExtractor<K, N, S> extends
	AbstractStateExtractor<K, N, String, List<S>, List<S>> {
	private final byte[] serializedQualifier;

	public ListStateExtractor(TypeSerializer<List<S>> stateSerializer,
							  Function<Long, Boolean> isTimestampSuitable,
							  Function<Long, Boolean> isVersionSuitable,
							  byte[] serializedQualifier) {
		super(stateSerializer, isTimestampSuitable, isVersionSuitable);
		this.serializedQualifier = serializedQualifier;
	}

	/**
	 * Extracts value of state from map which is queried from HBase and resolvers.
	 *
	 * @param qualifiersMap mapping of qualifier to map of timestamp and value.
	 * @param maxVersion    maximum version to extract, and afterwards it would be updated with
	 *                      max version encountered, which can be used for extraction
	 *                      next non-snapshotted state values.
	 * @return extracted value of state (e.g. ValueState, ListState ...)
	 */
	@Override
	public List<S> getValueFromQualifiersMap(Map<byte[], NavigableMap<Long,
		byte[]>> qualifiersMap, VersionBound maxVersion) {
		// Only one qualifier, equal to serializedQualifier, is expected. With assertions off, an
		// empty map makes findFirst().get() throw NoSuchElementException.
		assert qualifiersMap.size() == 1;
		Map.Entry<byte[], NavigableMap<Long, byte[]>> entry
			= qualifiersMap.entrySet()
			.stream()
			.findFirst()
			.get();
		assert Arrays.equals(entry.getKey(), serializedQualifier);

		List<S> result = new ArrayList<>();
		// This is captured once, before the bound is set below. A bound that started empty
		// therefore keeps accepting every version.
		boolean versionBoundWasEmpty = maxVersion.isEmpty();

		Map.Entry<Long, byte[]> currEntry;
		// pollLastEntry empties the caller's map as it goes. Cells are handled from the newest
		// timestamp down, and versions inside a cell in ascending order.
		while ((currEntry = entry.getValue().pollLastEntry()) != null) {
			TreeMap<Long, List<S>> valuesWithVersionFromBytes = getValuesWithVersionFromBytes(currEntry.getValue());
			while (!valuesWithVersionFromBytes.isEmpty()) {
				Map.Entry<Long, List<S>> versionWithList = valuesWithVersionFromBytes.pollFirstEntry();

				// A rejected version neither appends to nor clears the result.
				if (!isVersionSuitable.apply(versionWithList.getKey())) {
					continue;
				}
				// A null list marks a clear and drops everything gathered so far in this call.
				if (versionWithList.getValue() == null) {
					result.clear();
					continue;
				}

				// With a bound already set, only versions strictly below it are added. For
				// example, with bound 10, version 8 is appended and 12 is skipped.
				if (versionBoundWasEmpty || maxVersion.getBound() > versionWithList.getKey()) {
					result.addAll(versionWithList.getValue());
				}
				if (versionBoundWasEmpty) {
					maxVersion.setBound(versionWithList.getKey());
				}
			}
		}

		// Null is returned even when the suitable lists were present but all empty.
		if (result.isEmpty()) {
			return null;
		}
		return result;
	}

	/**
	 * Extracts value of state from map which was put into in-memory table during current checkpoint.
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
	public Tuple2<List<S>, Boolean> getValueFromPreTable(
		Map<HBaseComplexKey<K, N, String>, NavigableMap<Long, List<S>>> preTable,
		HBaseComplexKey<K, N, String> preKey, boolean notNeedAllVersions, VersionBound minVersion) {
		NavigableMap<Long, List<S>> versionsMap = preTable.get(preKey);
		if (versionsMap == null) {
			return Tuple2.of(null, true);
		}

		List<S> result = new ArrayList<>();
		boolean versionBoundWasEmpty = minVersion.isEmpty();
		// This second tuple field tells the caller whether older values may still need merging in.
		boolean needExtraMergeValues = true;

		// Versions are visited in ascending order.
		for (Map.Entry<Long, List<S>> e : versionsMap.entrySet()) {
			if (e.getValue() == null) {
				// This reads the live bound. After the first non-null version has set it, only
				// clears newer than that version stop the merge.
				if (minVersion.isEmpty() || e.getKey() > minVersion.getBound()) {
					needExtraMergeValues = false;
				}
				result.clear();
				continue;
			}

			// With bound 5, version 7 is appended and 3 is skipped. A bound that started empty
			// accepts all versions.
			if (versionBoundWasEmpty || minVersion.getBound() < e.getKey()) {
				result.addAll(e.getValue());
			}
			// The bound is set only once, to the lowest version that has a non-null list.
			if (minVersion.isEmpty()) {
				minVersion.setBound(e.getKey());
			}
		}

		if (result.isEmpty()) {
			return Tuple2.of(null, needExtraMergeValues);
		}
		return Tuple2.of(result, needExtraMergeValues);
	}
}
