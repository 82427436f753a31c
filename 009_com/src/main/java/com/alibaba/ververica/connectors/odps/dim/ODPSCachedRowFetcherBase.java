/*
 * Serves a dimension-table join from a cache that holds an entire ODPS table, or its matched
 * partitions, in memory. The constructor registers a ReloadCacheRunner with the base class's
 * all-cache reload mechanism. Each run of the runner starts a new cache, opens one tunnel download
 * session per matched partition (or one for an unpartitioned table), and reads the records in
 * slices. It converts each record to a row keyed by the lookup keys, then switches the cache in.
 * flatMap waits until the cache reports loaded, then looks up the input row's key under the
 * handler's read lock. Subclasses turn the cached value into output rows through collectRows.
 */
package com.alibaba.ververica.connectors.odps.dim;

import com.alibaba.ververica.connectors.common.dim.DimJoinFetcher;
import com.alibaba.ververica.connectors.common.dim.cache.CacheConfig;
import com.alibaba.ververica.connectors.common.dim.reload.CacheAllReloadConf;
import com.alibaba.ververica.connectors.common.dim.reload.SerializableRunnable;
import com.alibaba.ververica.connectors.common.errorcode.ConnectorErrors;
import com.alibaba.ververica.connectors.common.exception.ConnectorException;
import com.alibaba.ververica.connectors.common.exception.ErrorUtils;
import com.alibaba.ververica.connectors.common.util.DateUtil;
import com.alibaba.ververica.connectors.odps.OdpsCompressOption;
import com.alibaba.ververica.connectors.odps.OdpsConf;
import com.alibaba.ververica.connectors.odps.schema.ODPSColumn;
import com.alibaba.ververica.connectors.odps.type.OdpsDataConverter;
import com.alibaba.ververica.connectors.odps.util.ODPSRecordConverter;
import com.alibaba.ververica.connectors.odps.util.OdpsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.flink.api.common.functions.FlatMapFunction;
import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.api.java.typeutils.ResultTypeQueryable;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.shaded.odps.com.aliyun.odps.Column;
import org.apache.flink.shaded.odps.com.aliyun.odps.PartitionSpec;
import org.apache.flink.shaded.odps.com.aliyun.odps.data.Record;
import org.apache.flink.shaded.odps.com.aliyun.odps.data.RecordReader;
import org.apache.flink.shaded.odps.com.aliyun.odps.tunnel.TableTunnel;
import org.apache.flink.shaded.odps.com.aliyun.odps.tunnel.TunnelException;
import org.apache.flink.table.api.TableException;
import org.apache.flink.table.connector.source.KeyGroupPruner;
import org.apache.flink.table.data.GenericRowData;
import org.apache.flink.table.data.RowData;
import org.apache.flink.table.runtime.typeutils.InternalTypeInfo;
import org.apache.flink.table.types.logical.RowType;
import org.apache.flink.util.Collector;
import org.apache.flink.util.FlinkRuntimeException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Type parameter V is the cached value type: readSlice stores a single row for tables with a
 * primary key and a list of rows otherwise, and collectRows must expand whichever form the
 * subclass uses.
 */
public abstract class ODPSCachedRowFetcherBase<V> extends DimJoinFetcher<V> implements FlatMapFunction<RowData, RowData>, ResultTypeQueryable<RowData> {

	protected static final Logger LOG = LoggerFactory.getLogger(ODPSCachedRowFetcherBase.class);

	// configs
	private final String sqlTableName;
	private final OdpsConf odpsConf;
	private final String tableName;
	private final RowType rowType;
	/**
	 * Output columns in row order; partition columns among them are filled from the partition spec
	 * rather than read from the tunnel.
	 */
	private final ODPSColumn[] selectedColumns;
	private final OdpsDataConverter<?, ?, ?>[] columnDataConverters;
	protected final int numFields;
	private final boolean isPartitionedTable;
	private int maxLoadRetries;

	private List<String> specificPartitions;
	private Long maxRowCount;
	/**
	 * Upper bound on records requested from one record reader, used to split each download session
	 * into slices.
	 */
	private final long maxCountPerReader;
	private final OdpsCompressOption compressOption;

	/**
	 * Base retry pause, multiplied by a RETRY_BACKOFF factor to give delays of 10 s through 60 s.
	 */
	private static final long PAUSE_TIME = 10 * 1000; // 10s
	private static final int[] RETRY_BACKOFF = new int[] {1, 2, 3, 4, 5, 6};

	public ODPSCachedRowFetcherBase(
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
		super(sqlTableName, rowType, lookupKeys, cacheConfig.getCacheStrategy(), cachePartitioner);

		this.maxLoadRetries = 10;

		this.sqlTableName = sqlTableName;
		this.odpsConf = odpsConf;
		this.tableName = tableName;
		this.rowType = rowType;
		this.selectedColumns = selectedColumns;
		this.columnDataConverters = columnDataConverters;
		this.isPartitionedTable = isPartitionedTable;

		// Reload settings combine the time-range blacklist, scan limit and the cache strategy's
		// TTL taken from cacheConfig.
		CacheAllReloadConf reloadConf = new CacheAllReloadConf(
			cacheConfig.getTimeRangeBlacklist(), cacheConfig.getCacheScanLimit(), cacheConfig.getCacheStrategy().getTtlMs());
		// The runner is an inner class, so it reads this instance's final configuration fields at
		// reload time.
		setAllCacheReloadRunner(new ReloadCacheRunner(), reloadConf);

		this.numFields = selectedColumns.length;
		this.specificPartitions = specificPartitions;
		this.maxRowCount = maxRowCount;
		this.maxCountPerReader = maxCountPerReader;
		this.maxLoadRetries = maxLoadRetries;
		this.compressOption = compressOption;
	}

	@Override
	public void open(Configuration parameters) throws Exception {
		super.open(parameters);
		// Both gauges read the same size supplier; the second is registered only when a cache
		// partitioner is configured.
		getRuntimeContext().getMetricGroup().gauge("dim.odps.cacheSize", allCacheHandler::size);
		if (cachePartitioner != null) {
			getRuntimeContext().getMetricGroup().gauge("dim.odps.partitionedCacheSize", allCacheHandler::size);
		}
	}

	/**
	 * No persistent connection is held; each reload creates its own table tunnel.
	 */
	@Override
	public void openConnection(Configuration parameters) {
		// do nothing
	}

	@Override
	public void closeConnection() {
		// do nothing
	}

	@Override
	public void flatMap(RowData row, Collector<RowData> collector) throws Exception {
		// A null key cannot match anything, so the row produces no output.
		Object key = getSourceKey(row);
		if (key == null) {
			LOG.debug("Join ODPS on an empty key of row: {}", row);
			return;
		}

		// Blocks the input until the cache has been loaded, polling every 10 ms.
		while (!allCacheHandler.isLoadedOrThrowException()) {
			Thread.sleep(10L);
		}

		V cachedValue;
		// The read lock is released in finally even if the lookup throws.
		allCacheHandler.lock.readLock().lock();
		try {
			cachedValue = allCacheHandler.get(key);
		} finally {
			allCacheHandler.lock.readLock().unlock();
		}

		// A key with no cached entry is an inner-join miss and emits nothing.
		if (cachedValue == null) {
			return;
		}

		collectRows(collector, cachedValue);
	}

	public abstract void collectRows(Collector<RowData> collector, V cachedValue);

	@Override
	public TypeInformation<RowData> getProducedType() {
		return InternalTypeInfo.of(rowType);
	}

	private class ReloadCacheRunner extends SerializableRunnable {

		@Override
		public void run() {
			int attemptNum = 0;
			while (true) {
				try {
					final long currentTime = System.currentTimeMillis();
					// Inside a blacklisted time range an already loaded cache is kept and this
					// reload is skipped. The first load still proceeds so that flatMap is not left
					// waiting.
					if (DateUtil.isTimeInRange(reloadConf.timeRangeBlackList, currentTime)) {
						if (allCacheHandler.isLoaded()) {
							LOG.info("Current time {} is in reload black list, so try to reload cache next time.", currentTime);
							return;
						} else {
							LOG.info("Current time {} is in reload black list, but this is the first time to load cache, so still load.", currentTime);
						}
					}

					LOG.info("Reloading all data from ODPS '{}' ...", sqlTableName);
					LOG.info("Max record count for a record reader is {}.", maxCountPerReader);
					allCacheHandler.startNewCache();

					long startTime = System.nanoTime();
					TableTunnel tunnel = OdpsUtils.createTableTunnel(odpsConf);
					String project = odpsConf.getProject();

					List<TableTunnel.DownloadSession> downloadSessions = new ArrayList<>();
					List<String> matchedPartitions = new ArrayList<>();
					if (isPartitionedTable) {
						// Matched partitions and download sessions are added in the same order, so
						// index i of one lines up with index i of the other in the read loop
						// below.
						matchedPartitions = OdpsUtils.getMatchedPartitions(odpsConf, tableName, specificPartitions, false, false);
						validatePartitions(matchedPartitions);
						matchedPartitions.forEach(p -> {
							try {
								downloadSessions.add(tunnel.createDownloadSession(project, tableName, new PartitionSpec(p)));
							} catch (TunnelException e) {
								// Tunnel errors inside the lambda are wrapped as an unchecked
								// TableException so they reach the retry handling in the outer
								// catch.
								throw new TableException("Error happens when create ODPS download session.\n" + e.getMessage(), e);
							}
						});
					} else {
						downloadSessions.add(tunnel.createDownloadSession(project, tableName));
					}

					long count = 0;
					for (TableTunnel.DownloadSession ds : downloadSessions) {
						LOG.info("Session Status is : " + ds.getStatus().toString() + "; id: " + ds.getId());
						count += ds.getRecordCount();
					}
					LOG.info("RecordCount is: " + count);

					// An empty source still switches in the freshly started, empty cache, so stale
					// rows from the previous load are dropped.
					if (count <= 0) {
						LOG.warn(
								"RecordCount is: {} for table {}.{}, partition condition is {}! And don't fetch data until next period.",
								count, project, tableName, specificPartitions);
						allCacheHandler.switchCache();
					} else {
						if (count > maxRowCount) {
							LOG.error(
									"RecordCount is: {} exceed max limitation {} for table {}.{}, partition condition is {}!",
									count, maxRowCount, project, tableName, specificPartitions);
							ErrorUtils.throwException(ConnectorErrors.INST.odpsTableExceedMaxRowCountError(tableName,
								specificPartitions.toString(), String.valueOf(maxRowCount)));
						}

						// Only physical columns are requested from the tunnel, and null entries
						// are skipped; partition values come from the PartitionSpec passed to
						// readPartition.
						List<Column> columns = new ArrayList<>();
						for (ODPSColumn column : selectedColumns) {
							if (column != null && !column.isPartition()) {
								columns.add(OdpsUtils.getPhysicalColumn(column));
							}
						}
						for (int i = 0; i < downloadSessions.size(); i++) {
							readPartition(downloadSessions.get(i),
								columns,
								isPartitionedTable ? new PartitionSpec(matchedPartitions.get(i)) : null);
						}
						allCacheHandler.switchCache();

						long endTime = System.nanoTime();
						LOG.info(
							"Read {} rows from ODPS table {}, load '{}' rows into cache, used {}ms.",
							count,
							sqlTableName,
							allCacheHandler.size(),
							(endTime - startTime) / 1000000);
					}

					//likely successful, exit the loop
					return;
				} catch (Throwable t) {
					// InterruptedException, OutOfMemoryError and ConnectorException end the reload
					// at once with the error recorded on the handler. Any other failure is
					// retried.
					FlinkRuntimeException e = new FlinkRuntimeException(
							"Error happens in reload thread.", t);
					if (t instanceof InterruptedException || t instanceof OutOfMemoryError || t instanceof ConnectorException) {
						LOG.error("Error happens when scanning all data from ODPS.", e);
						allCacheHandler.setException(e);
						return;
					} else {
						// The delay is computed before attemptNum is incremented, so the first
						// retry waits 10 s. With maxLoadRetries = 3, failures 1 to 3 are retried
						// and the fourth records the exception, giving four attempts in all.
						long sleepMs = getSleepInterval(attemptNum);
						if (attemptNum++ < maxLoadRetries) {
							LOG.warn("Error happens when scanning all data from ODPS, try for the {} time.", attemptNum, e);
							try {
								Thread.sleep(sleepMs);
							} catch (InterruptedException e1) {
								// The interruption is recorded on the handler before being
								// rethrown, so the failure is still recorded even though this
								// thread stops here.
								LOG.error("Cache reload thread is interrupted", e1);
								allCacheHandler.setException(e1);
								ErrorUtils.throwException("Thread sleep may be interrupted by main thread.", e1);
							}
						} else {
							LOG.error("Error happens when scanning all data from ODPS.", e);
							allCacheHandler.setException(e);
							return;
						}
					}
				}
			}
		}


		/**
		 * Reads a session in consecutive slices of at most maxCountPerReader records. For example,
		 * 25 records with a limit of 10 give slices at offsets 0, 10 and 20 with counts 10, 10 and
		 * 5.
		 */
		private void readPartition(TableTunnel.DownloadSession downloadSession, List<Column> columns,
					PartitionSpec partition) throws Exception {
			int startOffset = 0;
			long remainCnt = downloadSession.getRecordCount();

			while (remainCnt > 0) {
				long readCount = Math.min(maxCountPerReader, remainCnt);
				LOG.info(
						"Reading partition {}, offset {}, remainCnt {} from ODPS table {}.",
						partition, startOffset, remainCnt, sqlTableName);
				readSlice(downloadSession, startOffset, readCount, columns, partition);
				startOffset += readCount;
				remainCnt -= readCount;
			}
		}

		private void readSlice(TableTunnel.DownloadSession downloadSession, int startOffset, long count, List<Column> columns,
							PartitionSpec partition) throws Exception {
			// The reader is given the column subset and the configured compression; it is closed
			// in finally even when conversion or caching throws.
			RecordReader recordReader = downloadSession.openRecordReader(startOffset, count, compressOption.createCompressOption(), columns);
			try {

			Record record;
			while ((record = recordReader.read()) != null) {
				// Each record gets a fresh GenericRowData, because the row object itself may be
				// stored in the cache.
				GenericRowData resultRow = (GenericRowData) ODPSRecordConverter.toInternal(
					record, partition, selectedColumns, new GenericRowData(selectedColumns.length), columnDataConverters).f0;
				Object key = prepareCacheKey(resultRow);

				// With a primary key, one row is put per key. Without one, each row is appended as
				// a single-element list, so several rows may accumulate under the same key.
				if (hasPrimaryKey()) {
					if (cacheStrategy.isBinaryCacheEnabled()) {
						allCacheHandler.put(key, resultRow);
					} else {
						// When the binary cache is off, the row is stored as a copy made by
						// cacheRowSer rather than as the converted object.
						allCacheHandler.put(key, cacheRowSer.copy(resultRow));
					}
				} else {
					if (cacheStrategy.isBinaryCacheEnabled()) {
						allCacheHandler.append(key, Collections.singletonList(resultRow));
					} else {
						allCacheHandler.append(key, Collections.singletonList(cacheRowSer.copy(resultRow)));
					}
				}
			}
			} finally {
				recordReader.close();
			}
		}

		/**
		 * Rejects an empty match as well as too many partitions. At most two matches are allowed
		 * when any condition contains max_two_pt(), and at most one otherwise.
		 */
		private void validatePartitions(List<String> matchedPartitions) {
			if (matchedPartitions == null || matchedPartitions.isEmpty()) {
				LOG.error("Does not find any match partition for table {}, partition condition is {}!", tableName, specificPartitions);
				throw new TableException(String.format("Does not find any match partition for table: %s, partition: %s",
						tableName, specificPartitions.toString()));
			}
			boolean existsMaxTwoPt = specificPartitions.stream().anyMatch(p -> p.contains("max_two_pt()"));
			if (existsMaxTwoPt) {
				if (matchedPartitions.size() > 2) {
					LOG.error("Finds more than 2 matched partitions for table {}, partition condition is {}!", tableName, specificPartitions);
					throw new TableException(
							"Only support two partitions for ODPS dim table when partition condition is 'max_two_pt()'!");
				}
			} else {
				if (matchedPartitions.size() > 1) {
					LOG.error("Finds more than 1 matched partitions for table {}, partition condition is {}!", tableName, specificPartitions);
					throw new TableException("Only one partition now when OdpsTable as dimension!");
				}
			}
		}

		/**
		 * Cycles through the backoff factors by attempt number. Attempt 0 gives 1 × 10 s = 10 s,
		 * attempt 5 gives 60 s, and attempt 6 wraps back to 10 s.
		 */
		private long getSleepInterval(int attempNum) {
			int factorIdx = attempNum % RETRY_BACKOFF.length;
			return RETRY_BACKOFF[factorIdx] * PAUSE_TIME;
		}
	}
}
