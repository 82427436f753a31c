/*
 * Looks up ODPS project, table, partition and tunnel download-session metadata for source tables,
 * putting a JVM-wide Guava cache in front of the lookups. Each cache expires entries 30000 ms
 * after they are written and holds at most 10000 of them. A lookup first probes its cache by a key
 * built from project, optional schema, table and, where relevant, partition; on a miss it fetches
 * from ODPS, calls reload() where the object offers it, and stores the result. Calls that build
 * their own Odps client from an OdpsConf, and all download-session calls, wrap the remote work in
 * a Callable handed to RetryUtils.executeWithRetry. Partition lists are narrowed through
 * PartitionConditionParser.filter, while max-partition lookups walk the table's partition iterator
 * directly.
 */
package com.alibaba.ververica.connectors.odps.util;

import com.alibaba.ververica.connectors.common.util.RetryUtils;
import com.alibaba.ververica.connectors.odps.OdpsConf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.flink.shaded.guava31.com.google.common.cache.Cache;
import org.apache.flink.shaded.guava31.com.google.common.cache.CacheBuilder;
import org.apache.flink.shaded.odps.com.aliyun.odps.Odps;
import org.apache.flink.shaded.odps.com.aliyun.odps.OdpsException;
import org.apache.flink.shaded.odps.com.aliyun.odps.Partition;
import org.apache.flink.shaded.odps.com.aliyun.odps.PartitionSpec;
import org.apache.flink.shaded.odps.com.aliyun.odps.Project;
import org.apache.flink.shaded.odps.com.aliyun.odps.Table;
import org.apache.flink.shaded.odps.com.aliyun.odps.tunnel.TableTunnel;
import org.apache.flink.shaded.odps.com.aliyun.odps.tunnel.TableTunnel.DownloadSession;
import org.apache.flink.util.Preconditions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A ODPS metadata provider that provide some meta data for ODPS source table.
 */
public class OdpsMetadataProvider {

	private static final Logger LOGGER = LoggerFactory.getLogger(OdpsMetadataProvider.class);

	/**
	 * Every retried call in this class passes this count, together with PAUSE_TIME, to
	 * RetryUtils.executeWithRetry.
	 */
	private static final int MAX_RETRY_TIMES = 5;

	private static final long PAUSE_TIME = 200;

	private static final long CACHE_SIZE = 10000; // Maximum size of cache

	private static final long CACHE_TTL_MS = 30000; // Cache time to live in milliseconds

	/**
	 * The caches are static, so every caller in the JVM shares their entries; a returned object
	 * can be up to CACHE_TTL_MS old, because it is refetched only after expiry or eviction.
	 */
	private static final Cache<String, Project> projectCache =
		CacheBuilder.newBuilder()
			.expireAfterWrite(CACHE_TTL_MS, TimeUnit.MILLISECONDS)
			.maximumSize(CACHE_SIZE)
			.build();

	private static final Cache<String, Table> tableCache =
		CacheBuilder.newBuilder()
			.expireAfterWrite(CACHE_TTL_MS, TimeUnit.MILLISECONDS)
			.maximumSize(CACHE_SIZE)
			.build();

	/**
	 * The key includes the caller's condition list, so the same table filtered in two ways
	 * occupies two entries.
	 */
	private static final Cache<String, List<String>> allPartitionCache =
		CacheBuilder.newBuilder()
			.expireAfterWrite(CACHE_TTL_MS, TimeUnit.MILLISECONDS)
			.maximumSize(CACHE_SIZE)
			.build();

	private static final Cache<String, Partition> partitionCache =
		CacheBuilder.newBuilder()
			.expireAfterWrite(CACHE_TTL_MS, TimeUnit.MILLISECONDS)
			.maximumSize(CACHE_SIZE)
			.build();

	/**
	 * Keyed by getCacheKey. A cached session is returned for the same
	 * project/schema/table/partition before any requested session id is looked at.
	 */
	private static final Cache<String, DownloadSession> downloadSessionMap =
		CacheBuilder.newBuilder()
			.expireAfterWrite(CACHE_TTL_MS, TimeUnit.MILLISECONDS)
			.maximumSize(CACHE_SIZE)
			.build();

	/**
	 * Keyed by the project name alone, so different Odps clients in one JVM share an entry. On a
	 * miss the Project is reloaded before it is cached, so later hits skip the remote call.
	 */
	public static Project getProject(Odps odps, String project) throws OdpsException {
		Project cachedProject = projectCache.getIfPresent(project);
		if (cachedProject != null) {
			return cachedProject;
		}
		long start = System.currentTimeMillis();
		Project p = odps.projects().get(project);
		p.reload();
		if (LOGGER.isDebugEnabled()) {
			long end = System.currentTimeMillis();
			LOGGER.debug(String.format("get project %s cost %s ms", project, end - start));
		}
		projectCache.put(project, p);
		return p;
	}

	/**
	 * Get the ODPS table.
	 *
	 * @param odps The ODPS object.
	 * @param project The ODPS project.
	 * @param table The ODPS table.
	 * @return The ODPS table.
	 * @throws OdpsException Exception that will be thrown when fetching ODPS table.
	 */
	public static Table getTable(Odps odps, String project, String table) throws OdpsException {
		// With a blank current schema the key is "proj.tbl"; with schema "sch" it is
		// "proj.sch.tbl". The fetch itself passes only project and table, leaving the schema to
		// the client's state.
		String cacheKey = StringUtils.isBlank(odps.getCurrentSchema()) ? project + "." + table :
			project + "." + odps.getCurrentSchema() + "." + table;
		Table cachedTable = tableCache.getIfPresent(cacheKey);
		if (cachedTable != null) {
			return cachedTable;
		}
		long start = System.currentTimeMillis();
		Table t = odps.tables().get(project, table);
		t.reload();
		if (LOGGER.isDebugEnabled()) {
			long end = System.currentTimeMillis();
			LOGGER.debug(String.format("get table %s cost %s ms", cacheKey, end - start));
		}
		tableCache.put(cacheKey, t);
		return t;
	}

	/**
	 * Check if the specific partition exists.
	 *
	 * @param odpsConf The ODPS configuration.
	 * @param table The ODPS table.
	 * @param partition The ODPS partition name.
	 * @return Whether contains the specific partition of the table.
	 */
	public static boolean hasPartition(OdpsConf odpsConf, String table, String partition) throws Exception {
		// Each call builds a fresh client. The Table comes through the shared table cache, so a
		// retried attempt may be served from cache.
		Odps odps = OdpsUtils.initOdps(odpsConf);
		Callable<Boolean> hasPartitionSpec = () -> {
			// The spec is parsed inside the Callable, so a parse failure also passes through
			// RetryUtils.
			PartitionSpec spec = new PartitionSpec(partition);
			Table t = getTable(odps, odpsConf.getProject(), table);
			return t.hasPartition(spec);
		};
		return RetryUtils.executeWithRetry(hasPartitionSpec, MAX_RETRY_TIMES, PAUSE_TIME, true);
	}

	/**
	 * Reads the table's partition iterator and keeps the first two specs that do not end in
	 * ".done". The loop still drains the rest of the iterator after two specs are kept.
	 */
	private static List<String> getMaxTwoPartition(Table table) {
		long start = System.currentTimeMillis();
		Iterator<Partition> ptIter = table.getPartitionIterator(null, true, 4L, 4L);
		List<String> result = new ArrayList<>();
		while (ptIter.hasNext()) {
			String partitionSpecToString = OdpsUtils.partitionSpecToString(ptIter.next().getPartitionSpec());

			if (result.size() < 2) {
				if (!partitionSpecToString.endsWith(".done")) {
					result.add(partitionSpecToString);
				} else {
					LOGGER.info(partitionSpecToString + " was filtered out because it ends up with .done.");
				}
			}
		}
		// The two kept specs must be in strictly descending string order, or nothing is returned:
		// ["pt=b","pt=a"] is kept, while ["pt=a","pt=b"] or two equal specs yield an empty list.
		// Zero or one kept spec passes unchanged.
		if (result.size() == 2 && result.get(0).compareTo(result.get(1)) <= 0) {
			return new ArrayList<>();
		}

		long end = System.currentTimeMillis();
		LOGGER.info(String.format("Get max-two partitions from table %s cost %s ms, partitions: %s.",
			table.getName(), end - start, result));
		return result;
	}

	/**
	 * Returns the first entry of getMaxTwoPartition's result. When that result is empty, including
	 * after its order check fails, this returns the same empty list.
	 */
	private static List<String> getMaxPartition(Table table) {
		List<String> partitionSpecs = getMaxTwoPartition(table);
		if (partitionSpecs.size() > 0) {
			LOGGER.info(String.format("Get max partition: %s from fetched partitions: %s.", partitionSpecs.get(0),
				partitionSpecs));
			return Collections.singletonList(partitionSpecs.get(0));
		}
		return partitionSpecs;
	}

	public static List<String> getMaxKPartition(OdpsConf conf, String tableName, long maxK) throws Exception {
		Odps odps = OdpsUtils.initOdps(conf);
		// The table is fetched, or served from cache, before maxK is checked, so an invalid maxK
		// still costs a lookup.
		Table table = getTable(odps, conf.getProject(), tableName);

		// Only 1 (max partition) and 2 (max two partitions) are accepted; any other value throws.
		if (maxK < 1 || maxK > 2) {
			throw new IllegalArgumentException("Currently, Only MAX_PT AND MAX_TWO_PT is supported for ODPS source.");
		}

		if (maxK == 1) {
			return getMaxPartition(table);
		} else {
			return getMaxTwoPartition(table);
		}
	}

	public static List<String> getAllPartitions(OdpsConf odpsConf, String table, List<String> userSpecificPartitions,
		boolean enableCache, boolean withRetry) throws Exception {
		// The condition list's toString is appended directly. For project "p" and table "t", the
		// list [pt=a] gives "p.t[pt=a]", an empty list gives "p.t[]", and null gives "p.t".
		String cacheKey = StringUtils.isBlank(odpsConf.getSchema()) ?
			odpsConf.getProject() + "." + table : odpsConf.getProject() + "." + odpsConf.getSchema() + "." + table;
		if (userSpecificPartitions != null) {
			cacheKey += userSpecificPartitions;
		}
		// enableCache governs both the read here and the write below. When it is false, nothing is
		// cached.
		if (enableCache) {
			List<String> cachedAll = allPartitionCache.getIfPresent(cacheKey);
			if (cachedAll != null) {
				return cachedAll;
			}
		}

		long start = System.currentTimeMillis();
		Odps odps = OdpsUtils.initOdps(odpsConf);
		Callable<List<String>> getPartitions = () -> {
			Table t = getTable(odps, odpsConf.getProject(), table);
			// With null or empty conditions, filter returns every partition of the table.
			return PartitionConditionParser.filter(t.getPartitions(), userSpecificPartitions);
		};

		List<String> allPartitions = withRetry ?
			RetryUtils.executeWithRetry(getPartitions, MAX_RETRY_TIMES, PAUSE_TIME, true) :
			getPartitions.call();

		if (LOGGER.isDebugEnabled()) {
			long end = System.currentTimeMillis();
			LOGGER.debug(String.format("get %s all partitions cost %s ms", userSpecificPartitions, end - start));
		}
		if (enableCache) {
			allPartitionCache.put(cacheKey, allPartitions);
		}
		return allPartitions;
	}

	public static Partition getPartition(Odps odps, String project, String table, PartitionSpec partitionSpec)
		throws OdpsException {
		// Same layout as getCacheKey, but the schema comes from the client's current schema and
		// the partition from partitionSpec.toString().
		String cacheKey = StringUtils.isBlank(odps.getCurrentSchema()) ? project + "." + table + ":" + partitionSpec
			.toString() :
			project + "." + odps.getCurrentSchema() + "." + table + ":" + partitionSpec.toString();
		Partition cachedPartition = partitionCache.getIfPresent(cacheKey);
		if (cachedPartition != null) {
			return cachedPartition;
		}
		Table t = getTable(odps, project, table);
		// Throws IllegalArgumentException for a non-partitioned table. Because the check runs
		// after the cache probe, it happens only on a miss.
		Preconditions.checkArgument(t.isPartitioned(), "The table is not a partitioned table!");
		long start = System.currentTimeMillis();
		Partition p = t.getPartition(partitionSpec);
		p.reload();
		if (LOGGER.isDebugEnabled()) {
			long end = System.currentTimeMillis();
			LOGGER.debug(String.format("get partition %s cost %s ms", cacheKey, end - start));
		}
		partitionCache.put(cacheKey, p);
		return p;
	}

	public static DownloadSession getDownloadSession(TableTunnel tunnel, String project,
			String table, String partition) {
		// An empty session id makes the overload below skip reattaching to an existing session.
		return getDownloadSession(tunnel, project, table, partition, "");
	}

	public static DownloadSession getDownloadSession(TableTunnel tunnel, String project,
													 String table, String partition, String sessionId) {
		// The cache is probed before the session id is used, so a cached session wins even when a
		// different id is requested.
		String cacheKey = getCacheKey(
			project, tunnel.getConfig().getOdps().getCurrentSchema(), table, partition);
		DownloadSession downloadSession = downloadSessionMap.getIfPresent(cacheKey);
		if (downloadSession != null) {
			return downloadSession;
		}
		// fetchDownloadSessionWithRetry throws a RuntimeException once its retries fail, so a
		// failed reattach propagates rather than falling back to creating a session.
		if (!"".equals(sessionId)) {
			downloadSession = getDownloadSessionFromSessionId(tunnel, project, table, partition, sessionId);
			if (downloadSession != null) {
				return downloadSession;
			}
		}
		// the DownloadSession has not been created for the partition, create a new one
		long start = System.currentTimeMillis();
		// createDownloadSession caches the new session itself, through
		// fetchDownloadSessionWithRetry.
		downloadSession = createDownloadSession(tunnel, project, table, partition);
		if (LOGGER.isDebugEnabled()) {
			long end = System.currentTimeMillis();
			LOGGER.debug(String.format("create %s download session cost %s ms", cacheKey, end - start));
		}
		return downloadSession;
	}

	private static DownloadSession getDownloadSessionFromSessionId(TableTunnel tunnel, String project,
																   String table, String partition, String sessionId) {
		Callable<DownloadSession> getDownloadSession = () -> {
			final DownloadSession session;
			// A null or empty partition selects the non-partitioned-table overload.
			if (StringUtils.isEmpty(partition)) {
				session = tunnel.getDownloadSession(project, table, sessionId);
				LOGGER.info("Get existing DownloadSession (id: {}, quota: {}) for non-partitioned table {}",
					session.getId(), session.getQuotaName(), table);
			} else {
				session = tunnel.getDownloadSession(project, table, new PartitionSpec(partition), sessionId);
				LOGGER.info("Get existing DownloadSession (id: {}, partition: {}, quota: {}) for partitioned table {}",
					session.getId(), partition, session.getQuotaName(), table);
			}
			return session;
		};
		return fetchDownloadSessionWithRetry(
			project, tunnel.getConfig().getOdps().getCurrentSchema(), table, partition, getDownloadSession);
	}

	/**
	 * Being public, this skips the cache probe entirely but replaces any cached session under the
	 * same key.
	 */
	public static DownloadSession createDownloadSession(TableTunnel tunnel, String project,
														String table, String partition) {
		Callable<DownloadSession> createDownloadSession = () -> {
			final DownloadSession session;
			if (StringUtils.isEmpty(partition)) {
				session = tunnel.createDownloadSession(project, table);
				LOGGER.info("Create new DownloadSession (id: {}, quota: {}) for non-partitioned table {}",
					session.getId(), session.getQuotaName(), table);
			} else {
				session = tunnel.createDownloadSession(project, table, new PartitionSpec(partition));
				LOGGER.info("Create new DownloadSession (id: {}, partition: {}, quota: {}) for partitioned table {}",
					session.getId(), partition, session.getQuotaName(), table);
			}
			return session;
		};
		return fetchDownloadSessionWithRetry(
			project, tunnel.getConfig().getOdps().getCurrentSchema(), table, partition, createDownloadSession);
	}

	/**
	 * On success the session is cached under getCacheKey for the given schema. On failure, the
	 * exception's text is embedded in the new RuntimeException's message, not attached as its
	 * cause, and the partition detail appears only for a non-empty partition.
	 */
	private static DownloadSession fetchDownloadSessionWithRetry(String project, String schema,
			String table, String partition, Callable<DownloadSession> callable) {
		try {
			DownloadSession downloadSession = RetryUtils.executeWithRetry(callable, MAX_RETRY_TIMES, PAUSE_TIME, true);
			String cacheKey = getCacheKey(project, schema, table, partition);
			downloadSessionMap.put(cacheKey, downloadSession);
			return downloadSession;
		} catch (Exception e) {
			String partitionDetail = "";
			if (partition != null && !partition.isEmpty()) {
				partitionDetail = "of partition: " + partition;
			}
			throw new RuntimeException(String.format(
				"Failed to create download session %s on table %s in project %s.\n\n Exception: %s",
				partitionDetail, table, project, e));
		}
	}

	/**
	 * For example, "proj.tbl:pt=a" with a blank schema, "proj.sch.tbl:pt=a" with schema "sch", and
	 * "proj.tbl:null" for a null partition.
	 */
	public static String getCacheKey(String project, String schema, String table, String partition) {
		if (StringUtils.isBlank(schema)) {
			return project + "." + table + ":" + partition;
		} else {
			return project + "." + schema + "." + table + ":" + partition;
		}
	}

	/**
	 * All members are static, so the class is never instantiated.
	 */
	private OdpsMetadataProvider() {}
}
