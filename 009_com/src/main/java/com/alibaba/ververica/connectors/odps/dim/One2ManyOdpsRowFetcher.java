/*
 * Configures the shared cached lookup fetcher for lookups where one key can match many rows. The
 * cache value is the list of rows for a key, the fetcher reports no primary key, and a hit emits
 * each row of that list.
 */
package com.alibaba.ververica.connectors.odps.dim;

import com.alibaba.ververica.connectors.common.dim.cache.CacheConfig;
import com.alibaba.ververica.connectors.odps.OdpsCompressOption;
import com.alibaba.ververica.connectors.odps.OdpsConf;
import com.alibaba.ververica.connectors.odps.schema.ODPSColumn;
import com.alibaba.ververica.connectors.odps.type.OdpsDataConverter;

import java.util.List;

import org.apache.flink.table.connector.source.KeyGroupPruner;
import org.apache.flink.table.data.RowData;
import org.apache.flink.table.types.logical.RowType;
import org.apache.flink.util.Collector;

/** Lookup fetcher on an ODPS table that answers every row of a lookup key. */
public class One2ManyOdpsRowFetcher extends ODPSCachedRowFetcherBase<List<RowData>> {

	private static final long serialVersionUID = 1L;

	public One2ManyOdpsRowFetcher(
			String sqlTableName,
			OdpsConf odpsConf,
			String tableName,
			RowType rowType,
			ODPSColumn[] selectedColumns,
			OdpsDataConverter<?, ?, ?>[] columnDataConverters,
			String[] lookupKeys,
			boolean isPartitionedTable,
			CacheConfig cacheConfig,
			List<String> specificPartitions,
			KeyGroupPruner<RowData> cachePartitioner,
			Long maxRowCount,
			long maxCountPerReader,
			int maxLoadRetries,
			OdpsCompressOption compressOption) {
		// Passes every setting unchanged; only the value type and emission differ from the one-row
		// fetcher.
		super(sqlTableName, odpsConf, tableName, rowType, selectedColumns, columnDataConverters, lookupKeys,
				isPartitionedTable, cacheConfig, specificPartitions, cachePartitioner, maxRowCount,
				maxCountPerReader, maxLoadRetries, compressOption);
	}

	@Override
	public boolean hasPrimaryKey() {
		// False because the lookup keys need not hold a primary key, so several rows may share a
		// key.
		return false;
	}

	@Override
	public void collectRows(Collector<RowData> collector, List<RowData> cachedValue) {
		// Emits every cached row of the key in list order; an empty list emits nothing.
		cachedValue.forEach(collector::collect);
	}
}
