/*
 * Keeps the keyed state of one key group in an HBase table, staging every write in an in-memory
 * pre-table buffer that is flushed to HBase in asynchronous batches. Writes enter the buffer under
 * syncExecutor with a fresh version from versionCounter; when the previous batch has finished,
 * buffered entries become Puts, and the batch's completion removes exactly the flushed versions
 * from the buffer. Reads check the buffer first, then the bloom filter, then HBase, and combine
 * the two sides with the subclass's mergeValues. Snapshots flush the buffer and record a new
 * version, timestamp and bloom filter copy; a restore records the restored snapshot's bounds so
 * reads skip cells written between that snapshot and the restore. Iteration walks this key group's
 * HBase rows and then the buffered keys not yet seen.
 */
package org.apache.flink.runtime.state.hbase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.NavigableSet;
import java.util.Objects;
import java.util.Spliterators;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

import org.apache.flink.annotation.VisibleForTesting;
import org.apache.flink.api.common.typeutils.TypeSerializer;
import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.core.memory.DataInputDeserializer;
import org.apache.flink.core.memory.DataOutputSerializer;
import org.apache.flink.runtime.state.StateEntry;
import org.apache.flink.runtime.state.StateTransformationFunction;
import org.apache.flink.runtime.state.hbase.bloomfilter.BloomFilterWrapper;
import org.apache.flink.runtime.state.hbase.util.HBaseLastInsertedBuffer;
import org.apache.flink.runtime.state.heap.StateMap;
import org.apache.flink.runtime.state.heap.StateMapSnapshot;
import org.apache.flink.runtime.state.internal.InternalKvState;
import org.apache.flink.runtime.state.ttl.TtlTimeProvider;
import org.apache.flink.shaded.guava31.com.google.common.collect.Iterators;
import org.apache.flink.util.SynchronizedExecutor;
import org.apache.hadoop.hbase.client.AsyncConnection;
import org.apache.hadoop.hbase.client.AsyncTable;
import org.apache.hadoop.hbase.client.Get;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.ResultScanner;
import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.filter.TimestampRangeFilter;
import org.apache.hadoop.hbase.util.Bytes;

/**
 * Subclasses supply qualifier and state serialization and the merge rule, and may override the
 * per-key removal and membership hooks used during iteration.
 */
public abstract class AbstractHBaseStateMap<K, N, Q, S, SV>
		extends StateMap<K, N, S>
		implements AutoCloseable {
	/**
	 * Null until setStateMapAttributes runs, which has to happen before any read, write or scan.
	 */
	protected AsyncTable<?> hbaseTable;
	/**
	 * Four-byte big-endian key group index from Bytes.toBytes(int), written in front of every row
	 * key; the plus-one value is the exclusive stop row, so a scan covers only this group. Key
	 * group 5 gives start 00 00 00 05 and stop 00 00 00 06.
	 */
	private byte[] keyIndexBytes;
	private byte[] keyIndexPlusOneBytes;
	protected final TypeSerializer<K> keySerializer;
	protected final TypeSerializer<N> namespaceSerializer;
	// hbase 快照版本号，快照信息只可能在保存快照时改变，也就是在快照锁(syncExecutor)内修改
	private long lastSnapshotVersion = 0;

	//hbase 最新插入版本号 除保存快照外，各种改动都可能改变所以需要区分不同线程
	private long lastRestoreVersion = 0;

	/**
	 * Also builds the checkpoint manager over the same row range; setLastRestoreVersion relies on
	 * the table, row bounds and time provider set here.
	 */
	public void setStateMapAttributes(
		AsyncTable<?> hbaseTable,
		AsyncConnection hbaseConnection,
		int keyGroupIndex,
		int cleanCheckpointCapacity,
		TtlTimeProvider timeProvider) {
		this.hbaseTable = hbaseTable;
		this.keyIndexBytes = Bytes.toBytes(keyGroupIndex);
		this.keyIndexPlusOneBytes = Bytes.toBytes(keyGroupIndex + 1);
		this.timeProvider = timeProvider;
		this.checkpointManager = new HBaseStateMapCheckpointManager(hbaseTable, hbaseConnection, cleanCheckpointCapacity,
			keyIndexBytes, keyIndexPlusOneBytes);
	}

	/**
	 * Consulted by get to skip HBase reads and updated in preparePutList whenever a buffered key
	 * is flushed.
	 */
	protected BloomFilterWrapper bloomFilterWrapper;
	/**
	 * Joins each newly serialized state with the last value written to the same cell before it
	 * goes into a Put.
	 */
	@GuardedBy("syncExecutor")
	private final HBaseLastInsertedBuffer lastInsertedBuffer = new HBaseLastInsertedBuffer();

	/**
	 * Single sequence feeding both write versions and snapshot versions, so every write after a
	 * snapshot gets a larger version than the snapshot.
	 */
	@GuardedBy("syncExecutor")
	private final HBaseStateMapVersionCounter versionCounter = new HBaseStateMapVersionCounter(0);
	/**
	 * Supplies cell timestamps as well as the snapshot and restore times compared against them.
	 */
	private TtlTimeProvider timeProvider;

	/**
	 * Sets both fields directly, without going through syncExecutor.
	 */
	public void setLastSnapshotVersionAndTs(long lastSnapshotVersion, long lastSnapshotTs) {
		this.lastSnapshotVersion = lastSnapshotVersion;
		this.lastSnapshotTs = lastSnapshotTs;
	}

	/**
	 * Records the restore time, then scans this key group for cells stamped at or after the
	 * snapshot timestamp and raises lastRestoreVersion to the highest version stored in any of
	 * them. stateExtractor must already be set, because it decodes each cell value. Seeding the
	 * counter at the end makes the next write's version exceed every version seen.
	 */
	public void setLastRestoreVersion(long lastSnapshotVersion, long lastSnapshotTs) {
		
		this.lastRestoreTs = timeProvider.currentTimestamp();
		this.lastRestoreVersion = lastSnapshotVersion;
		// Later snapshots move lastSnapshotTs and lastSnapshotVersion; the excluded range keeps
		// the restored snapshot's bounds.
		this.restoredSnapshotTs = lastSnapshotTs;
		this.restoredSnapshotVersion = lastSnapshotVersion;
		try {
			Scan scan = new Scan();
			scan.withStartRow(keyIndexBytes);
			scan.withStopRow(keyIndexPlusOneBytes);
			// Only cells written at or after the snapshot timestamp can hold versions newer than
			// the snapshot version, so older cells are not scanned.
			scan.setTimeRange(lastSnapshotTs, Long.MAX_VALUE);
			ResultScanner scanner = hbaseTable.getScanner(scan);
			for (Result result : scanner) {
				Arrays.stream(result.rawCells()).forEach(cell -> {
					int valueOffset = cell.getValueOffset();
					int valueLength = cell.getValueLength();
					// The decoded map is ordered by version, so lastKey is the newest version in
					// the cell.
					long currVersion = (Long) stateExtractor.getValuesWithVersionFromBytes(
						Arrays.copyOfRange(cell.getValueArray(), valueOffset, valueOffset + valueLength)).lastKey();
					if (currVersion > lastRestoreVersion) {
						lastRestoreVersion = currVersion;
					}
				});
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		// With lastRestoreVersion 15, the next incrementAndGet yields 16, which isVersionSuitable
		// keeps.
		versionCounter.set(lastRestoreVersion);
	}

	public void setBloomFilterWrapper(BloomFilterWrapper bloomFilterWrapper) {
		this.bloomFilterWrapper = bloomFilterWrapper;
	}

	//hbase快照改变需加锁

	private HBaseStateMapCheckpointManager checkpointManager;

	/**
	 * Must be set before initHBasePreTableBuffer, which hands it to the buffer's constructor.
	 */
	protected AbstractStateExtractor<K, N, Q, S, SV> stateExtractor;
	/**
	 * Serializes all access to the buffer, the version counter, lastInsertedBuffer and
	 * lastPutFuture.
	 */
	SynchronizedExecutor syncExecutor;

	public AbstractHBaseStateMap(
		TypeSerializer<K> keySerializer,
		TypeSerializer<N> namespaceSerializer) {
		this.keySerializer = keySerializer;
		this.namespaceSerializer = namespaceSerializer;
		this.syncExecutor = new SynchronizedExecutor();
		// Starting with a completed future lets the first put flush at once instead of being
		// skipped in preparePutList.
		lastPutFuture = CompletableFuture.completedFuture(null);
	}

	/**
	 * Plain int counters updated outside syncExecutor; they only feed the getters below.
	 */
	protected int readCount = 0;

	protected int writeCount = 0;
	protected int negativeFilterCount = 0;
	protected int positiveFilterCount = 0;
	protected int falsePositiveFilterCount = 0;

	/**
	 * Null until initHBasePreTableBuffer is called.
	 */
	@GuardedBy("syncExecutor")
	protected HBasePreTableBuffer<K, N, Q, S, SV> hBasePreTableBuffer;

	/**
	 * The most recently started HBase batch; preparePutList builds nothing while it is pending, so
	 * at most one batch is in flight at a time.
	 */
	@GuardedBy("syncExecutor")
	private CompletableFuture<Void> lastPutFuture;

	public void initHBasePreTableBuffer(int bufferCapacity, int maxBufferCapacity) {
		this.hBasePreTableBuffer = new HBasePreTableBuffer<>(stateExtractor, bufferCapacity, maxBufferCapacity);
	}

	@Override
	public void close() throws Exception {
	}

	/**
	 * Registers a checkpoint with the given checkpoint id.
	 *
	 * @param checkpointId The checkpoint id of the checkpoint to register.
	 */
	public void registerCheckpointId(long checkpointId) {
		// The checkpoint is tied to the timestamp of the latest snapshot taken by stateSnapshot.
		checkpointManager.registerCheckpointId(checkpointId, lastSnapshotTs);
	}

	/**
	 * Abort the checkpoint with the given checkpoint id.
	 *
	 * @param checkpointId The checkpoint id of the checkpoint to aborted.
	 */
	public void abortCheckpointId(long checkpointId) {
		checkpointManager.abortCheckpointId(checkpointId);
	}

	/**
	 * Subsumes the checkpoint with the given checkpoint id.
	 *
	 * @param checkpointId The checkpoint id of the checkpoint to subsume.
	 */
	public void subsumeCheckpointId(long checkpointId) {
		// A lastSnapshotTs of 0 means no snapshot has been taken yet, and Long.MAX_VALUE is passed
		// in that case.
		checkpointManager.subsumeCheckpointId(checkpointId,
			lastSnapshotTs == 0L ? Long.MAX_VALUE : lastSnapshotTs);
	}

	public int size() {
		// Counts by running the full iterator, so every call scans the whole key group in HBase
		// and walks a copy of the buffer.
		return Iterators.size(iterator());
	}

	public int getReadCount() {
		return this.readCount;
	}

	public int getWriteCount() {
		return this.writeCount;
	}

	public int getReadThroughBufferCount() {
		return this.hBasePreTableBuffer.getReadCount();
	}

	public int getBufferSize() {
		return this.hBasePreTableBuffer.size();
	}

	public int getNegativeFilterCount() {
		return negativeFilterCount;
	}

	public int getPositiveFilterCount() {
		return positiveFilterCount;
	}

	public int getFalsePositiveFilterCount() {
		return falsePositiveFilterCount;
	}

	@Override
	public S get(K key, N namespace) {
		return get(key, namespace, null);
	}

	/**
	 * 考虑点
	 * 异步写入hbase，buffer中值写入时为join后
	 * 这意味着直接读取时，如果buffer中有值，需要join完整的结果
	 * <p>
	 * 场景如下：向buffer写入(1,1),更新为(null,2),join为(1,2)
	 * 此时状态更新为(null,3)然后写入buffer，不做特殊处理的话会得到join后的结果为(null,3)
	 * 这个逻辑是错误的，所以在读取数据的时候，
	 * 如果buffer存在值且buffer的最新值不为null时，应进行merge后再更新buffer
	 * <p>
	 * 用异步ttl 改这里是否要判断ttl
	 *
	 * @param key
	 * @param namespace
	 * @return
	 */
	public S get(K key, N namespace, Q qualifier) {
		// Asks the buffer first; a false flag means the buffered value is final and HBase is not
		// read. Otherwise a negative bloom filter answer returns the buffered value, and a
		// positive one reads HBase and merges the result with it.
		readCount++;
		try {
			// The same VersionBound instance goes to the buffer lookup and then to the decoding of
			// the HBase cells.
			AbstractStateExtractor.VersionBound versionBound = new AbstractStateExtractor.VersionBound();
			HBaseComplexKey<K, N, Q> preKey = new HBaseComplexKey<>(key, namespace, qualifier);
			//join存在时，buffer和hbase中都有数据，需要处理
			Tuple2<S, Boolean> preStateTuple = syncExecutor.execute(() ->
				hBasePreTableBuffer.getValue(preKey, true, versionBound)
			);
			S preState = preStateTuple.f0;
			//如果expire成功，则说明页内缓存中有最新值，直接返回
			if (!preStateTuple.f1) {
				return preState;
			}
			byte[] serializedKey = serializeKey(key);
			byte[] serializedNamespace = serializeNameSpace(namespace);
			byte[] serializedQualifier = serializeQualifier(qualifier);
			//如果换成get，则存在qualifier过滤
			if (bloomFilterWrapper.notMightContains(serializedKey, serializedQualifier)) {
				negativeFilterCount++;
				return preState;
			}
			Get get = createGet(serializedKey, serializedNamespace, serializedQualifier);
			// Blocks the caller until the asynchronous HBase read completes.
			Result result = this.hbaseTable.get(get).get();
			//hbase中时间,版本属性等处理
			Map<byte[], NavigableMap<Long, byte[]>> qualifierMap = getQualifiersMapFromResult(serializedNamespace,
				result);
			S state = null;
			if (qualifierMap != null) {
				state = stateExtractor.getValueFromQualifiersMap(qualifierMap, versionBound);
			}
			// A null from HBase after a positive bloom answer is counted as a false positive.
			if (state == null) {
				falsePositiveFilterCount++;
			} else {
				positiveFilterCount++;
			}
			return mergeValues(preState, state);
		} catch (IOException | InterruptedException | ExecutionException e) {
			throw new RuntimeException(e);
		}
	}

	public boolean containsKey(K key, N namespace) {
		return containsKey(key, namespace, null);
	}

	//判断包含不需要顾及版本
	public boolean containsKey(K key, N namespace, Q qualifier) {
		// Runs a full get, so it costs an HBase read and moves the same counters.
		return this.get(key, namespace, qualifier) != null;
	}

	@Override
	public void put(K key, N namespace, S state) {
		// The cast to SV is unchecked, so the state's runtime type must fit SV.
		put(key, namespace, null, (SV) state);
	}

	/**
	 * A null state is written as a deletion marker; remove relies on this.
	 */
	public void put(K key, N namespace, Q qualifier, SV state) {
		writeCount++;
		HBaseComplexKey<K, N, Q> preKey = new HBaseComplexKey<>(key, namespace, qualifier);
		if (state != null) {
			checkState(state);
		}
		// Blocking here happens before entering syncExecutor, so the lock stays free while
		// waiting; the batch's completion callback also enters syncExecutor to drain the buffer.
		checkBufferCapacityLimitAndWaitIfNecessary();
		syncExecutor.execute(() -> syncPutToPreTable(preKey, state));
	}

	@GuardedBy("syncExecutor")
	private void syncPutToPreTable(HBaseComplexKey<K, N, Q> preKey, SV state) {
		Map<HBaseComplexKey<K, N, Q>, NavigableSet<Long>> buffer = new HashMap<>();
		List<Put> puts = new ArrayList<>();
		hBasePreTableBuffer.putValue(preKey, versionCounter.incrementAndGet(), state, preTableState ->
			preparePutList(preTableState, buffer, puts));
		// The list stays empty when the buffer started no flush or a batch was still pending, and
		// then lastPutFuture is left unchanged.
		if (!puts.isEmpty()) {
			this.lastPutFuture = createAsyncHBasePutFuture(buffer, puts);
		}
	}

	private void checkBufferCapacityLimitAndWaitIfNecessary() {
		// Back-pressure: when the buffer is over its maximum, the caller waits for the pending
		// batch, whose completion shrinks the buffer.
		if (hBasePreTableBuffer.sizeExceededMaxCapacity()) {
			try {
				waitForHBasePutToComplete();
			} catch (InterruptedException | ExecutionException e) {
				throw new RuntimeException(e);
			}
		}
	}

	@GuardedBy("syncExecutor")
	private void preparePutList(
		Map<HBaseComplexKey<K, N, Q>, NavigableMap<Long, SV>> preTableState,
		Map<HBaseComplexKey<K, N, Q>, NavigableSet<Long>> buffer,
		List<Put> puts) {
		// Entries are not lost by returning early: they stay buffered and go out on a later flush
		// or snapshot.
		if (!lastPutFuture.isDone()) {
			return;
		}

		try {
			for (Map.Entry<HBaseComplexKey<K, N, Q>, NavigableMap<Long, SV>> e : preTableState.entrySet()) {
				// The key set is a live view of the buffer's map, so copying it fixes which
				// versions belong to this batch for removeInsertedFromBuffer.
				buffer.put(e.getKey(), new TreeSet<>(e.getValue().keySet()));
				byte[] serializedKey = serializeKey(e.getKey().key);
				byte[] serializedNamespace = serializeNameSpace(e.getKey().namespace);
				byte[] serializedQualifier = serializeQualifier(e.getKey().qualifier);
				// A null newest value is a deletion, so the key is dropped from the bloom filter
				// rather than added.
				bloomFilterWrapper.addOrDelete(serializedKey, serializedQualifier,
					e.getValue().lastEntry().getValue() == null);
				addJoinedValueToPuts(e.getValue(), serializedKey, serializedNamespace, serializedQualifier, puts);

			}
		} catch (IOException e) {
			throw new RuntimeException("Error during creating puts for hbase.", e);
		}
	}

	protected void addJoinedValueToPuts(NavigableMap<Long, SV> map, byte[] serializedKey, byte[] serializedNamespace,
										byte[] serializedQualifier, List<Put> puts) throws IOException {
		// Only the highest-version entry, which holds the joined value, is written, together with
		// its version.
		Map.Entry<Long, SV> joinedEntry = map.lastEntry();
		puts.add(createPut(serializedKey, serializedNamespace, serializedQualifier,
			serializeState(joinedEntry.getValue(), joinedEntry.getKey())));
	}

	/**
	 * Hook for subclasses; put calls it only for non-null states.
	 */
	protected void checkState(SV state) {
	}

	public S putAndGetOld(K key, N namespace, S state) {
		// Read and write are separate steps, each updating its own counter.
		S oldState = get(key, namespace);
		put(key, namespace, state);
		return oldState;
	}

	//同时标记状态为null,覆盖之前的过期时间
	public void remove(K key, N namespace) {
		// The null state is buffered and flushed like any other write, removing the key from the
		// bloom filter once flushed.
		put(key, namespace, null);
	}

	public void remove(K key, N namespace, Q qualifier) {
		put(key, namespace, qualifier, null);
	}

	public S removeAndGetOld(K key, N namespace) {
		return removeAndGetOld(key, namespace, null);
	}

	public S removeAndGetOld(K key, N namespace, Q qualifier) {
		// Reads the current value before queueing the deletion marker.
		S state = get(key, namespace, qualifier);
		remove(key, namespace, qualifier);
		return state;
	}


	public <T> void transform(K key, N namespace, T value, StateTransformationFunction<S, T> transformation)
		throws Exception {
		// Read-modify-write; the transformation receives null when no value exists.
		S s = get(key, namespace);
		put(key, namespace, transformation.apply(s, value));
	}


	/**
	 * Scans only the namespace's column family within this key group, pulling every cell version
	 * plus the buffered entries from the iterator.
	 */
	public Stream<K> getKeys(N namespace) {
		try {
			Scan scan = new Scan();
			scan.withStartRow(keyIndexBytes);
			scan.withStopRow(keyIndexPlusOneBytes);
			//对于snapshot,只能遍历到快照保存时间点存储的版本之前的数据,如果snapshot之后有数据需先过滤
			if (restoredSnapshotTs < lastRestoreTs) {
				scan.setFilter(new TimestampRangeFilter(restoredSnapshotTs + 1, lastRestoreTs - 1,
					TimestampRangeFilter.FilterType.OUT_OF_RANGE));
			}
			scan.readAllVersions();//会拉下所有版本
			scan.addFamily(serializeNameSpace(namespace));
			// The scanner is closed only through onClose, so callers have to close the returned
			// stream; the namespace filter also drops buffered entries of other namespaces, which
			// the iterator yields too.
			HBaseStateMapIterator stateEntriesIterator = newIterator(scan);
			return StreamSupport.stream(Spliterators.spliteratorUnknownSize(stateEntriesIterator,
				0), false).filter(e -> Objects.equals(e.getNamespace(), namespace))
				.map(StateEntry::getKey).onClose(stateEntriesIterator::closeScanner);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Iterator over all state entries of this key group.
	 */

	@Nonnull
	@Override
	public Iterator<StateEntry<K, N, S>> iterator() {
		// Same row range and timestamp filter as getKeys but across all column families; the
		// returned iterator offers no way to close its scanner.
		Scan scan = new Scan();
		scan.withStartRow(keyIndexBytes);
		scan.withStopRow(keyIndexPlusOneBytes);
		if (restoredSnapshotTs < lastRestoreTs) {
			scan.setFilter(new TimestampRangeFilter(restoredSnapshotTs + 1, lastRestoreTs - 1,
				TimestampRangeFilter.FilterType.OUT_OF_RANGE));
		}
		scan.readAllVersions();
		return newIterator(scan);
	}

	public InternalKvState.StateIncrementalVisitor<K, N, S> getStateIncrementalVisitor(int recommendedMaxNumberOfReturnedRecords) {
		// Incremental visiting is not available for this map.
		throw new UnsupportedOperationException();
	}

	@Override
	@Nonnull
	public StateMapSnapshot<K, N, S, ? extends StateMap<K, N, S>> stateSnapshot() {
		try {
			// The first wait makes lastPutFuture done, so preparePutList inside
			// syncPrepareSnapshot does not skip the flush; the second waits for that flush, so
			// HBase holds every write up to the snapshot version before the snapshot object is
			// built.
			waitForHBasePutToComplete();
			//保存快照后，修改readThrough标记，修改hbase版本信息，修改lastSnapshotTs
			//这里如果triggerSnapshot和实际执行差的太远可能存在问题 但仅作为预加载优化性能暂不考虑
			BloomFilterWrapper copyBloomFilterWrapper = syncExecutor.execute(this::syncPrepareSnapshot);
			waitForHBasePutToComplete();
			return new HBaseStateMapSnapshot<>(
				this,
				Bytes.toInt(keyIndexBytes),
				lastSnapshotVersion,
				lastSnapshotTs,
				copyBloomFilterWrapper
			);
		} catch (InterruptedException | ExecutionException e) {
			throw new RuntimeException("Error during snapshot.", e);
		}
	}

	private void waitForHBasePutToComplete() throws InterruptedException, ExecutionException {
		// Waits only for the latest batch and reads the future without syncExecutor; a failed
		// batch surfaces here as ExecutionException.
		lastPutFuture.get();
	}

	@GuardedBy("syncExecutor")
	private BloomFilterWrapper syncPrepareSnapshot() {
		Map<HBaseComplexKey<K, N, Q>, NavigableSet<Long>> buffer = new HashMap<>();
		List<Put> puts = new ArrayList<>();
		hBasePreTableBuffer.adaptPreparePutList(
			preTableState -> preparePutList(preTableState, buffer, puts));
		if (!puts.isEmpty()) {
			this.lastPutFuture = createAsyncHBasePutFuture(buffer, puts);
		}
		// Writes after this point get larger versions, which separates them from the snapshot.
		lastSnapshotVersion = versionCounter.incrementAndGet();
		lastSnapshotTs = timeProvider.currentTimestamp();
		// A copy, so later writes do not change the filter stored with the snapshot.
		return bloomFilterWrapper.copy();
	}

	private CompletableFuture<Void> createAsyncHBasePutFuture(Map<HBaseComplexKey<K, N, Q>,
		NavigableSet<Long>> buffer, List<Put> puts) {
		// If putAll fails, the callback is skipped, the entries stay buffered, and the returned
		// future completes exceptionally for whoever waits on it.
		return hbaseTable.putAll(puts).thenAccept(v -> {
			syncExecutor.execute(() -> {
				hBasePreTableBuffer.removeInsertedFromBuffer(buffer);
			});
		});
	}

	/**
	 * Counts the keys returned by getKeys for the given namespace.
	 */
	public int sizeOfNamespace(Object namespace) {
		// The cast to N is unchecked; counting runs a full scan of that namespace.
		return (int) getKeys((N) namespace).count();
	}

	@VisibleForTesting
	public CompletableFuture<Void> getLastPutFuture() {
		return lastPutFuture;
	}

	/**
	 * RowKey 格式: [ KeyGroup 4-bytes ][ Key ]
	 * Family 格式: [ Namespace ]
	 * Column 格式: [ Qualifier ]
	 */
	protected Put createPut(byte[] serializedKey, byte[] serializedNamespace, byte[] serializedQualifier,
							byte[] serializedState) {
		// The time provider's current time becomes the cell timestamp, which restore filtering
		// later compares against.
		long timestamp = timeProvider.currentTimestamp();
		Put put = new Put(serializedKey);
		addColumnToPut(serializedKey, serializedNamespace, serializedQualifier, serializedState, timestamp, put);
		return put;
	}

	private void addColumnToPut(byte[] serializedKey, byte[] serializedNamespace, byte[] serializedQualifier,
								byte[] serializedState, long timestamp, Put put) {
		//每个im是不同线程不存在并发问题
		byte[] joinedState = lastInsertedBuffer.addAndGetJoinedValue(serializedKey, serializedNamespace,
			serializedQualifier, serializedState, timestamp);
		put.addColumn(serializedNamespace, serializedQualifier, timestamp, joinedState);
	}

	protected Get createGet(byte[] serializedKey, byte[] serializedNameSpace, byte[] serializedQualifier) {
		Get get = new Get(serializedKey);
		// Without a qualifier the whole column family of the namespace is fetched.
		if (serializedQualifier != null) {
			get.addColumn(serializedNameSpace, serializedQualifier);
		} else {
			get.addFamily(serializedNameSpace);
		}
		// Same restore-gap bounds as the scans, so get and iteration skip the same cells.
		if (restoredSnapshotTs < lastRestoreTs) {
			get.setFilter(new TimestampRangeFilter(restoredSnapshotTs + 1,
				lastRestoreTs - 1, TimestampRangeFilter.FilterType.OUT_OF_RANGE));
		}
		// All versions are needed so the extractor can choose among them.
		get.readAllVersions();
		return get;
	}

	//TODO 修改state序列化格式
	protected byte[] serializeKey(K key) throws IOException {
		// Row key is the four-byte key group prefix followed by the serialized key; 8 is only the
		// starting capacity of the serializer.
		DataOutputSerializer dos = new DataOutputSerializer(8);
		dos.write(keyIndexBytes);
		keySerializer.serialize(key, dos);
		return dos.getCopyOfBuffer();
	}

	protected byte[] serializeNameSpace(N namespace) throws IOException {
		// The serialized namespace is used as the column family name.
		DataOutputSerializer dos = new DataOutputSerializer(4);
		namespaceSerializer.serialize(namespace, dos);
		return dos.getCopyOfBuffer();
	}

	abstract byte[] serializeQualifier(@Nullable Q qualifier);

	abstract TypeSerializer<SV> getStateSerializer();

	protected byte[] serializeState(SV state, long version) throws IOException {
		// Layout is an eight-byte version, a flag byte of 1 for null and 0 otherwise, then the
		// state bytes only when non-null; a null state at version 7 takes nine bytes.
		DataOutputSerializer dos = new DataOutputSerializer(4);
		dos.write(Bytes.toBytes(version));
		dos.writeByte(state == null ? 1 : 0);
		if (state != null) {
			getStateSerializer().serialize(state, dos);
		}
		return dos.getCopyOfBuffer();
	}

	private K deserializeKey(byte[] bytes) {
		// Strips the four-byte key group prefix; the assert runs only when assertions are enabled.
		assert Arrays.equals(keyIndexBytes, Arrays.copyOf(bytes, 4));
		return deserialize(Arrays.copyOfRange(bytes, 4, bytes.length), keySerializer);
	}

	private N deserializeNameSpace(byte[] bytes) {
		return deserialize(bytes, namespaceSerializer);
	}

	protected <T> T deserialize(byte[] bytes, TypeSerializer<T> typeSerializer) {
		// Checked IOException is rethrown unchecked, so deserialization failures abort the caller.
		try {
			DataInputDeserializer did = new DataInputDeserializer(bytes);
			return typeSerializer.deserialize(did);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}


	@Nullable
	protected Map<byte[], NavigableMap<Long, byte[]>> getQualifiersMapFromResult(
		byte[] serializedNameSpace,
		Result result) {
		// Returns the qualifier to timestamp-to-value map for the namespace's family, or null when
		// the result carries nothing for it.
		NavigableMap<byte[], NavigableMap<byte[], NavigableMap<Long, byte[]>>> cfMap = result.getMap();
		if (cfMap == null) return null;
		// HBase builds this map with a byte-content comparator, so looking up by a fresh byte
		// array works.
		return cfMap.get(serializedNameSpace);
	}

	/**
	 * 根据key是否实现StateVersion实现Version过滤
	 * 根据timestamp过滤
	 * lastRestore先保证一个版本到另一个版本能读
	 * 需要handle ttl和一致性的问题
	 * 可以把join后的值读入buffer 先不考虑
	 */

	//TODO Get和Iterator用的都是这个过滤 但原来的TimestampFilter设计逻辑是每个Version都维护一个lastSnapshotTs
	// 这里的时间戳过滤却是只有一个 但应该不会有太大影响
	protected boolean isTimestampSuitable(long ts) {
		// This keeps timestamps up to restoredSnapshotTs or from lastRestoreTs on. With 100 and 200,
		// timestamps 101 to 199 are rejected.
		return ts >= lastRestoreTs || ts <= restoredSnapshotTs;
	}

	protected boolean isVersionSuitable(long valVersion) {
		// This rejects versions written after the restored snapshot up to the restore. With
		// restoredSnapshotVersion 10 and lastRestoreVersion 15, versions 11 to 15 are rejected, while
		// 10 and 16 are kept.
		return valVersion > lastRestoreVersion || valVersion <= restoredSnapshotVersion;
	}

	/**
	 * Zero means no snapshot or restore yet; with lastRestoreTs and restoredSnapshotTs both 0, no
	 * restore-gap filter is applied.
	 */
	private long lastSnapshotTs = 0L;
	private long lastRestoreTs = 0L;
	private long restoredSnapshotTs = 0L;
	private long restoredSnapshotVersion = 0L;

	/**
	 * When true, iteration combines each HBase value with the buffered value for the same key.
	 */
	abstract boolean needMergeValues();

	//Reducing Filter优化?
	abstract S mergeValues(S preState, S state);

	/**
	 * Hook called when iteration emits or merges a buffered key; the default does nothing.
	 */
	void specRemove(Map<HBaseComplexKey<K, N, Q>, NavigableMap<Long, SV>> preTable, HBaseComplexKey<K, N, Q> deleteKey) {
	}

	/**
	 * Default membership test used when merging during iteration.
	 */
	boolean specContains(Map<HBaseComplexKey<K, N, Q>, NavigableMap<Long, SV>> preTable, HBaseComplexKey<K, N, Q> key) {
		return preTable.containsKey(key);
	}

	/**
	 * Factory that subclasses can override to supply their own iterator.
	 */
	HBaseStateMapIterator newIterator(Scan scan) {
		return new HBaseStateMapIterator(scan);
	}

	/**
	 * 注意 iterator生成时的snapshot ts 构造iterator时要排除
	 * 1.排除时间
	 * 2.排除版本号
	 */
	class HBaseStateMapIterator implements Iterator<StateEntry<K, N, S>> {
		private Iterator<Result> hbaseResultIterator;
		private ResultScanner hbaseScanner;
		protected Iterator<Map.Entry<byte[], NavigableMap<byte[], NavigableMap<Long, byte[]>>>>
			columnFamiliesIterator;
		Map.Entry<byte[], NavigableMap<byte[], NavigableMap<Long, byte[]>>> currColumnFamilyEntry;
		/**
		 * Row key of the current HBase result, still carrying the key group prefix.
		 */
		private byte[] nextKey;
		Map.Entry<byte[], NavigableMap<byte[], NavigableMap<Long, byte[]>>> nextColumnFamilyEntry;
		/**
		 * Lookahead entry; a null entry or null state means iteration has ended.
		 */
		protected StateEntry<K, N, S> nextStateEntry;
		private StateEntry<K, N, S> currStateEntry;

		//可能可以不用值直接删除
		protected Iterator<Map.Entry<HBaseComplexKey<K, N, Q>, NavigableMap<Long, SV>>> preTableIterator;
		/**
		 * Copy of the buffer taken at construction; keys consumed during the HBase phase are
		 * removed so the buffer phase yields only keys not seen in HBase.
		 */
		protected Map<HBaseComplexKey<K, N, Q>, NavigableMap<Long, SV>> stateEntryMap;

		/**
		 * The buffer copy and the scanner opening happen in one syncExecutor call, so both see the
		 * same buffer state.
		 */
		public HBaseStateMapIterator(Scan hbaseScan) {
			//初始化遍历器前获取preTable和查询hbase需要加锁
			syncExecutor.execute(() -> {
				stateEntryMap = hBasePreTableBuffer.getCopyPreTableState();
				this.hbaseScanner = hbaseTable.getScanner(hbaseScan);
				this.hbaseResultIterator = hbaseScanner.iterator();
			});
			// With no HBase rows iteration starts directly on the buffer copy; if that is empty
			// too, hasNext is false from the start.
			if (!advanceResultIterator()) {
				nextStateEntry = null;
				if (stateEntryMap.isEmpty()) {
					return;
				}
				preTableIterator = stateEntryMap.entrySet().iterator();
			}
			advance();
		}

		private void closeScanner() {
			hbaseScanner.close();
		}

		@Override
		public boolean hasNext() {
			// An entry with null state also counts as the end.
			return nextStateEntry != null && nextStateEntry.getState() != null;
		}

		@Override
		public StateEntry<K, N, S> next() {
			// No hasNext check: calling past the end returns null.
			currColumnFamilyEntry = nextColumnFamilyEntry;
			currStateEntry = nextStateEntry;
			advance();
			return currStateEntry;
		}

		@Override
		public void remove() {
			// Queues a deletion marker for the current entry; the buffer copy and scanner already
			// in use are unaffected.
			AbstractHBaseStateMap.this.remove(currStateEntry.getKey(),
				currStateEntry.getNamespace());
		}

		/**
		 * Exhausting HBase sets preTableIterator, so the same call continues into the buffer phase
		 * and finds the next buffered entry.
		 */
		private void advance() {
			if (preTableIterator == null) {
				advanceWithHBase();
			}
			if (preTableIterator != null) {
				//此处preTable应为最新join结果
				do {
					if (!preTableIterator.hasNext()) {
						nextStateEntry = null;
						return;
					}
					Map.Entry<HBaseComplexKey<K, N, Q>, NavigableMap<Long, SV>> e = preTableIterator.next();
					// Looked up with a null qualifier, matching the key and namespace of the
					// buffer entry.
					Tuple2<S, Boolean> preTableState = stateExtractor.getValueFromPreTable(stateEntryMap,
						new HBaseComplexKey<>(e.getKey().key, e.getKey().namespace, null), true,
						new AbstractStateExtractor.VersionBound());
					nextStateEntry = new StateEntry.SimpleStateEntry<>(e.getKey().key, e.getKey().namespace,
						(S) preTableState.f0);
					if (nextStateEntry.getState() != null) {
						specRemove(stateEntryMap, e.getKey());
					}
				} while (nextStateEntry.getState() == null);
			}
		}

		/**
		 * Each column family of a result is one key and namespace pair. The loop skips entries
		 * with null state and entries whose key is still in the buffer copy, since the buffer
		 * phase will yield those.
		 */
		protected void advanceWithHBase() {
			//每个columnFamiliesIterator对应一个StateKey
			do {
				if (!columnFamiliesIterator.hasNext()) {
					boolean advanceSuccess = advanceResultIterator();
					if (!advanceSuccess) {
						preTableIterator = stateEntryMap.entrySet().iterator();
						nextStateEntry = null;
						return;
					}
				}
				// No version bound is applied when decoding cells during iteration.
				nextStateEntry = assembleNextStateEntryToReturn(null);
				if (needMergeValues()) {
					HBaseComplexKey<K, N, Q> preKey =
						new HBaseComplexKey<>(nextStateEntry.getKey(),
							nextStateEntry.getNamespace(), null);
					Tuple2<S, Boolean> preStateTuple =
						stateExtractor.getValueFromPreTable(stateEntryMap,
							preKey, false, new AbstractStateExtractor.VersionBound());
					S preState = preStateTuple.f0;
					//state是join之后,拉过来的单边值，合并需要单边值
					if (specContains(stateEntryMap, preKey)) {
						//此处懒删除 因为当下的实现复杂度较高无需过早优化
						// TODO: 考虑一下穿透排除dirty bit有没有必要
						stateEntryMap.remove(preKey);
						specRemove(stateEntryMap, preKey);
						if (preStateTuple.f1) {
							preState = mergeValues(preState, nextStateEntry.getState());
						}
						nextStateEntry = new StateEntry.SimpleStateEntry<>(nextStateEntry.getKey(),
							nextStateEntry.getNamespace(), preState);
					}
				}
			} while (nextStateEntry.getState() == null ||
				stateEntryMap.containsKey(new HBaseComplexKey<>(nextStateEntry.getKey(),
					nextStateEntry.getNamespace(), null)));
		}

		protected boolean advanceResultIterator() {
			// Loads the next row and its family iterator; false means HBase is exhausted.
			if (!hbaseResultIterator.hasNext()) {
				return false;
			}
			Result nextResult = hbaseResultIterator.next();
			nextKey = nextResult.getRow();
			this.columnFamiliesIterator = nextResult.getMap().entrySet().iterator();
			return columnFamiliesIterator != null;
		}

		protected StateEntry<K, N, S> assembleNextStateEntryToReturn(AbstractStateExtractor.VersionBound versionBound) {
			// The family name is the serialized namespace of this entry.
			nextColumnFamilyEntry = columnFamiliesIterator.next();
			byte[] nextColumnFamily = nextColumnFamilyEntry.getKey();//nameSpace
			return new HBaseStateEntry(
				deserializeKey(nextKey),
				deserializeNameSpace(nextColumnFamily),
				stateExtractor.getValueFromQualifiersMap(nextColumnFamilyEntry.getValue(), versionBound));
		}
	}

	//基本类似MOE 判断是否做mergeValue
	class HBaseStateEntry implements StateEntry<K, N, S> {

		/**
		 * Immutable key, namespace and state triple returned by the HBase phase of iteration.
		 */
		private final K key;
		private final N namespace;
		private final S value;

		public HBaseStateEntry(K key, N namespace, S value) {
			this.key = key;
			this.namespace = namespace;
			this.value = value;
		}

		@Override
		public K getKey() {
			return key;
		}

		@Override
		public N getNamespace() {
			return namespace;
		}

		@Override
		public S getState() {
			return value;
		}

		@Override
		public String toString() {
			return "HbaseStateEntry{" +
				"key=" + key +
				", namespace=" + namespace +
				", value=" + value +
				'}';
		}
	}

}
