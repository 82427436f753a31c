/*
 * Merges keyed state that other subtasks hand over during a runtime rescale into this backend's
 * RocksDB instance, then trims every state column family to the backend's own key-group range in
 * the background. For each incoming MigrationKeyedStateInfo it deserializes a metadata object,
 * downloads that subtask's database files into a temporary directory and opens them as a temporary
 * RocksDB. Each KV-state and RocksDB priority-queue column family is then exported from a
 * checkpoint of the original database and from every temporary one. The family is dropped and
 * recreated by importing all those exports, and the state objects are rebound to the new handle.
 * Heap priority queues are read from a separate stream, and the async clip future is handed to the
 * backend.
 */
package org.apache.flink.contrib.streaming.state.rescale;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.flink.api.common.state.State;
import org.apache.flink.contrib.streaming.state.AbstractRocksDBState;
import org.apache.flink.contrib.streaming.state.RocksDBCachingPriorityQueueSet;
import org.apache.flink.contrib.streaming.state.RocksDBKeyedStateBackend;
import org.apache.flink.core.fs.AutoCloseableRegistry;
import org.apache.flink.core.memory.DataInputViewStreamWrapper;
import org.apache.flink.runtime.state.CompositeKeySerializationUtils;
import org.apache.flink.runtime.state.KeyGroupRange;
import org.apache.flink.runtime.state.StateSnapshotKeyGroupReader;
import org.apache.flink.runtime.state.heap.HeapPriorityQueueSnapshotRestoreWrapper;
import org.apache.flink.runtime.state.heap.KeyGroupPartitionedPriorityQueue;
import org.apache.flink.runtime.state.rescale.KeyedStateExtractor;
import org.apache.flink.runtime.state.rescale.MigrationKeyedStateInfo;
import org.apache.flink.runtime.state.rescale.RuntimeRescaleStreamFactory;
import org.apache.flink.util.FileUtils;
import org.apache.flink.util.IOUtils;
import org.apache.flink.util.Preconditions;
import org.apache.flink.util.concurrent.ExecutorThreadFactory;
import org.apache.flink.util.concurrent.FutureUtils;
import org.rocksdb.Checkpoint;
import org.rocksdb.ColumnFamilyDescriptor;
import org.rocksdb.ColumnFamilyHandle;
import org.rocksdb.ColumnFamilyOptions;
import org.rocksdb.ExportImportFilesMetaData;
import org.rocksdb.FlushOptions;
import org.rocksdb.ImportColumnFamilyOptions;
import org.rocksdb.RocksDB;
import org.rocksdb.RocksDBException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extractor bound to one RocksDBKeyedStateBackend; the list of incoming state infos and the
 * backend come from the superclass.
 */
public class ClipIngestRocksDBStateExtractor<K> extends KeyedStateExtractor<RocksDBKeyedStateBackend<K>> {
    private static final Logger LOG = LoggerFactory.getLogger(ClipIngestRocksDBStateExtractor.class);
    /**
     * Size of the copy buffer; each file transfer allocates its own 16 KiB buffer.
     */
    private static final int READ_BUFFER_SIZE = 16 * 1024;

    /**
     * Size of the fixed thread pool that readStateFromStorage creates afresh for each incoming
     * subtask to download its files in parallel.
     */
    private final int numberOfTransferingThreads;

    public ClipIngestRocksDBStateExtractor(
            List<MigrationKeyedStateInfo> migrationKeyedStateInfos,
            RocksDBKeyedStateBackend<K> backend, int numberOfTransferingThreads) {
        super(migrationKeyedStateInfos, backend);
        this.numberOfTransferingThreads = numberOfTransferingThreads;
    }

    /**
     * Imports the incoming state first and clips second, so keys brought in from other subtasks
     * that fall outside the current range are also removed by the clip.
     */
    public void extractStatesFromStorage(
            String taskName,
            String vertexId,
            String operatorId,
            int subtaskIdx,
            RuntimeRescaleStreamFactory storage) throws Exception {
        // Clip keyRange from DB
        KeyGroupRange currentKgr = backend.getKeyGroupRange();
        // Clip bounds are key-group prefixes. The end uses endKeyGroup + 1 as an exclusive bound:
        // for range [4, 7] with 2 prefix bytes the bounds are {0,4} and {0,8}, which keeps every
        // key of groups 4 to 7.
        byte[] startClipKey = new byte[backend.getKeyGroupPrefixBytes()];
        CompositeKeySerializationUtils.serializeKeyGroup(currentKgr.getStartKeyGroup(), startClipKey);
        byte[] endClipKey = new byte[backend.getKeyGroupPrefixBytes()];
        CompositeKeySerializationUtils.serializeKeyGroup(currentKgr.getEndKeyGroup() + 1, endClipKey);

        // Ingest DB from other locations
        if (!migrationKeyedStateInfos.isEmpty()) {
            // Skipped when nothing migrates in, leaving the database untouched apart from the clip
            // below.
            extractStatesFromStorageImpl(vertexId, storage);
        }

        // A backend owning no key groups gets no compaction, even though the clip keys were still
        // computed.
        if (!KeyGroupRange.EMPTY_KEY_GROUP_RANGE.equals(currentKgr)) {
            List<ColumnFamilyHandle> handles = backend.getStatesColumnFamilyHandles();
            CompletableFuture<Void> rescaleCompactionFuture = runAsyncCompaction(handles, startClipKey, endClipKey, taskName, vertexId, subtaskIdx);
            // The future is only handed to the backend; this method returns without waiting for
            // the clip to finish.
            backend.setAsyncCompactAfterRestoreFuture(rescaleCompactionFuture);
        }
    }

    private void extractStatesFromStorageImpl(
            String vertexId, RuntimeRescaleStreamFactory storage) throws Exception {
        // Memtables are flushed before the checkpoint is taken because the export and the
        // live-SST-size emptiness check only see SST files. Unflushed data would be missed, and
        // the family could be dropped as empty. allowWriteStall lets the flush proceed without
        // waiting on write stalls.
        try (FlushOptions flushOptions = new FlushOptions().setAllowWriteStall(true)) {
            backend.getDb().flush(flushOptions, backend.getStatesColumnFamilyHandles());
        }
        // read states
        List<TmpRocksDB> tmpRocksDbs = new ArrayList<>(migrationKeyedStateInfos.size());
        try (
                AutoCloseableRegistry registry = new AutoCloseableRegistry();
                Checkpoint originalDbCheckpoint = Checkpoint.create(backend.getDb());
                ImportColumnFamilyOptions importColumnFamilyOptions = new ImportColumnFamilyOptions()
        ) {
            // metadata
            List<MigrationKeyedStateInfo> migrationKeyedStateInfoWithPqInStorage = new ArrayList<>(migrationKeyedStateInfos.size());
            // Subtasks are processed one at a time; only the file downloads inside each one run in
            // parallel.
            for (MigrationKeyedStateInfo subtaskIdWithKgr : migrationKeyedStateInfos) {
                ClipIngestRescalableMetadata metadata = extractMetadataFromStorage(vertexId, subtaskIdWithKgr, storage);
                TmpRocksDB tmpRocksDB = readStateFromStorage(vertexId, subtaskIdWithKgr, storage, metadata);
                tmpRocksDbs.add(tmpRocksDB);
                // Only subtasks whose metadata flags a heap priority-queue stream are read in the
                // heap phase, so absent streams are never opened.
                if (metadata.isHasPqInStorage()) {
                    migrationKeyedStateInfoWithPqInStorage.add(subtaskIdWithKgr);
                }
            }
            // extract all RocksDB KV states and merge them to original DB
            extractRocksDBKVStates(originalDbCheckpoint, tmpRocksDbs, importColumnFamilyOptions, registry);
            // extract all RocksDB PQ States and merge them to original DB
            extractRocksDBPQs(originalDbCheckpoint, tmpRocksDbs, importColumnFamilyOptions, registry);
            // extract all Heap PQ States
            if (!migrationKeyedStateInfoWithPqInStorage.isEmpty()) {
                // Runs after both RocksDB merge phases and only reads through the stream; it
                // imports no column families.
                extractHeapPQs(vertexId, storage, migrationKeyedStateInfoWithPqInStorage);
            }
        } finally {
            // Closes the temporary databases and deletes their directories and log files.
            for (TmpRocksDB tmpRocksDb : tmpRocksDbs) {
                tmpRocksDb.close();
            }
        }
    }

    /**
     * For every KV state the backend has created, replaces its column family by the merged one and
     * points the state object at the returned handle.
     */
    private void extractRocksDBKVStates(
            Checkpoint originalDbCheckpoint,
            List<TmpRocksDB> tmpRocksDbs,
            ImportColumnFamilyOptions importColumnFamilyOptions,
            AutoCloseableRegistry registry) throws Exception {
        for (Map.Entry<String, State> stateWithName : backend.getCreatedKVStates().entrySet()) {
            String stateName = stateWithName.getKey();
            // Each created state must be RocksDB-backed, and its own handle must be the one the
            // backend registers under the same name; otherwise an IllegalStateException stops the
            // merge before anything is dropped.
            Preconditions.checkState(stateWithName.getValue() instanceof AbstractRocksDBState);
            AbstractRocksDBState<K, ?, ?> rocksDBState = (AbstractRocksDBState<K, ?, ?>) stateWithName.getValue();
            ColumnFamilyHandle oldCfh = rocksDBState.getColumnFamily();
            Preconditions.checkState(oldCfh.equals(backend.getColumnFamilyByName(stateName)));
            ColumnFamilyHandle newCfh = mergeTmpDatabasesToOriginForColumnFamily(
                    oldCfh, originalDbCheckpoint, stateName, tmpRocksDbs, importColumnFamilyOptions, registry);
            // Required because the old handle is dropped when anything was imported; if nothing
            // was, the same handle comes back and this is a no-op rebind.
            rocksDBState.setColumnFamily(newCfh);
        }
    }

    /**
     * Same merge for each RocksDB-backed priority queue, followed by rebinding every key-grouped
     * set inside the queue.
     */
    private void extractRocksDBPQs(
            Checkpoint originalDbCheckpoint,
            List<TmpRocksDB> tmpRocksDbs,
            ImportColumnFamilyOptions importColumnFamilyOptions,
            AutoCloseableRegistry registry) throws Exception {
        for (Map.Entry<String, KeyGroupPartitionedPriorityQueue<?, RocksDBCachingPriorityQueueSet<?>>> pqWithName :
                backend.getCreatedPQStates().entrySet()) {
            String pqName = pqWithName.getKey();
            ColumnFamilyHandle oldCfh = backend.getColumnFamilyByName(pqName);
            ColumnFamilyHandle newCfh = mergeTmpDatabasesToOriginForColumnFamily(
                    oldCfh, originalDbCheckpoint, pqName, tmpRocksDbs, importColumnFamilyOptions, registry);
            // refresh all PQs
            KeyGroupPartitionedPriorityQueue<?, RocksDBCachingPriorityQueueSet<?>> pq = pqWithName.getValue();
            // Every per-key-group set shares the queue's single column family, so all of them must
            // move to the new handle.
            for (RocksDBCachingPriorityQueueSet<?> rocksDbPQ : pq.getKeyGroupedHeaps()) {
                rocksDbPQ.setColumnFamily(newCfh);
            }
            // Called only after all sets are rebound, so the refresh reads through the imported
            // column family.
            pq.updateQueueByPartitionsData();
        }
    }

    /**
     * Reads stream vertexId/<info path>/__pq__ for each flagged subtask: an int count of queues,
     * then per queue its UTF name followed by the key-group blocks that readStateData parses.
     */
    private void extractHeapPQs(
            String vertexId,
            RuntimeRescaleStreamFactory storage,
            List<MigrationKeyedStateInfo> migrationKeyedStateInfoWithPqInStorage) throws Exception {
        // A flagged subtask requires a heap priority-queue manager; without one the checkNotNull
        // throws a NullPointerException.
        Preconditions.checkNotNull(backend.getHeapPriorityQueuesManager());
        Map<String, HeapPriorityQueueSnapshotRestoreWrapper<?>>registeredPQStates = backend.getHeapPriorityQueuesManager().getRegisteredPQStates();
        for (MigrationKeyedStateInfo migrationKeyedStateInfo : migrationKeyedStateInfoWithPqInStorage) {
            String statesPath = joinPaths(vertexId, migrationKeyedStateInfo.toPathName(), "__pq__");
            try (
                    InputStream stateInputStream = storage.createStateInputStream(statesPath);
            ) {
                DataInputViewStreamWrapper inView =
                        new DataInputViewStreamWrapper(stateInputStream);
                int numberOfPQs = inView.readInt();
                // Post-decrement: a count of 2 runs the body twice, and a count of 0 or less never
                // enters it.
                while (numberOfPQs-- > 0) {
                    String stateName = inView.readUTF();
                    // extract PQ states
                    readPQStateData(registeredPQStates, inView, stateName, migrationKeyedStateInfo);
                }
            }
        }
    }

    /**
     * Clips each listed handle in turn on one named thread, so the clip runs in a single
     * background thread instead of the caller's.
     */
    private CompletableFuture<Void> runAsyncCompaction(
            List<ColumnFamilyHandle> handlesToCompact, byte[] startClipKey, byte[] endClipKey,
            String taskName, String vertexId, int subtaskIdx) {
        // Thread name includes task, vertex and subtask, for example
        // RocksDB-async-compaction-for-map(v1_3).
        ExecutorService compactionExecutor = Executors.newSingleThreadExecutor(
                new ExecutorThreadFactory(String.format("RocksDB-async-compaction-for-%s(%s_%d)",
                        taskName, vertexId, subtaskIdx)));
        CompletableFuture<Void> compactionFuture =
                FutureUtils.runAsync(
                        () -> {
                            LOG.info("Starting async compaction after runtime rescaling in operator {}({}_{})", taskName, vertexId, subtaskIdx);
                            long startTime = System.currentTimeMillis();
                            for (ColumnFamilyHandle handle : handlesToCompact) {
                                backend.getDb().clipColumnFamily(handle, startClipKey, endClipKey);
                            }
                            LOG.info("Completed async compaction after runtime rescaling " +
                                            "in operator {}({}_{}) after {} ms.",
                                    taskName, vertexId, subtaskIdx, System.currentTimeMillis() - startTime);
                        }, compactionExecutor);
        // Shutdown right after submitting lets the queued clip run to completion and then lets the
        // thread end, since shutdown does not cancel submitted tasks.
        compactionExecutor.shutdown();
        return compactionFuture;
    }

    /**
     * Builds one export per non-empty copy of the named family (original plus each temporary
     * database). If any exist, it drops the original family and recreates it under the same name
     * by importing all exports. Otherwise it returns oldCfh unchanged.
     */
    private ColumnFamilyHandle mergeTmpDatabasesToOriginForColumnFamily(
            ColumnFamilyHandle oldCfh,
            Checkpoint originalDbCheckpoint,
            String stateName,
            List<TmpRocksDB> tmpRocksDbs,
            ImportColumnFamilyOptions importColumnFamilyOptions,
            AutoCloseableRegistry registry) throws Exception {
        // export the family from the original and tmp databases
        String cfhName = new String(oldCfh.getName());
        // Slashes are replaced so the name forms one directory level, for example "a/b" becomes
        // "a-b".
        String cfhPathName = cfhName.replace('/', '-');
        // Fresh directory per call; the registry deletes it when the surrounding try closes, after
        // every family has been merged.
        Path metadataPath = Files.createTempDirectory("metadata");
        registry.registerCloseable(() -> FileUtils.deleteDirectory(metadataPath.toFile()));
        List<ExportImportFilesMetaData> metadatas = new ArrayList<>();
        // The original family is exported from the checkpoint into the bare name; empty families,
        // judged by live SST size, are left out of the import.
        if (!isEmptyColumnFamilyHandle(backend.getDb(), oldCfh)) {
            metadatas.add(originalDbCheckpoint.exportColumnFamily(
                    oldCfh, metadataPath.resolve(cfhPathName).toAbsolutePath().toString()));
        }
        for (int dbIdx = 0; dbIdx < tmpRocksDbs.size(); dbIdx++) {
            TmpRocksDB tmpRocksDB = tmpRocksDbs.get(dbIdx);
            // Lookup by decoded name works because readStateFromStorage opened each temporary
            // database with the backend's state family names and keyed its map the same way.
            ColumnFamilyHandle tmpCfh = tmpRocksDB.cfhs.get(cfhName);
            if (isEmptyColumnFamilyHandle(tmpRocksDB.db, tmpCfh)) {
                continue;
            }
            // The index suffix keeps exports apart, for example "a-b_0", "a-b_1" next to the
            // original's "a-b". Only the parent is created here; the leaf directory is left for
            // the export to create.
            Path tmpMetadataPath = metadataPath.resolve(cfhPathName + "_" + dbIdx).toAbsolutePath();
            Files.createDirectories(tmpMetadataPath.getParent());
            ExportImportFilesMetaData tmpMetadata = tmpRocksDB.checkpoint.exportColumnFamily(tmpCfh,
                    tmpMetadataPath.toString());
            metadatas.add(tmpMetadata);
        }
        ColumnFamilyHandle currentCfh = oldCfh;
        // When neither the original nor any temporary copy has live SST data, nothing is dropped
        // and the existing handle stays registered.
        if (!metadatas.isEmpty()) {
            // merge files into original DB
            // drop old cfh and create new cfh and import
            registry.registerCloseable(() -> IOUtils.closeQuietly(oldCfh));
            // The dropped handle and its options are closed only when the registry closes, after
            // all merges, not immediately. The drop must precede the create because the new family
            // reuses the same name.
            registry.registerCloseable(() -> IOUtils.closeQuietly(oldCfh.getDescriptor().getOptions()));
            backend.getDb().dropColumnFamily(oldCfh);
            // Options come from the backend's factory with the backend's merge operator, so the
            // imported family behaves like the one it replaces.
            ColumnFamilyDescriptor cfd = new ColumnFamilyDescriptor(
                    cfhName.getBytes(), backend.getColumnFamilyOptionsFactory()
                    .apply(cfhName).setMergeOperatorName(RocksDBKeyedStateBackend.MERGE_OPERATOR_NAME));
            ColumnFamilyHandle createdCfh = backend.getDb().
                    createColumnFamilyWithImport(cfd, importColumnFamilyOptions, metadatas);
            // Updates the backend's name-to-handle registry so later lookups by name return the
            // imported family.
            backend.updateKvStateInformation(stateName, createdCfh);
            currentCfh = createdCfh;
        }
        return currentCfh;
    }

    /**
     * Waits until vertexId/<info path>/__metadata__ is available, then reads it with Java
     * serialization; a different stored type fails the cast with ClassCastException.
     */
    private ClipIngestRescalableMetadata extractMetadataFromStorage(
            String vertexId, MigrationKeyedStateInfo subtaskIdWithKgr,
            RuntimeRescaleStreamFactory storage) throws Exception {
        String pathPrefix = subtaskIdWithKgr.toPathName();
        String metadataPath = joinPaths(vertexId, pathPrefix, "__metadata__");
        waitStoragePathAvailability(storage, metadataPath);
        try (
                InputStream metadataInputStream = storage.createStateInputStream(metadataPath);
                ObjectInputStream ois = new ObjectInputStream(metadataInputStream)
        ) {
            return (ClipIngestRescalableMetadata) ois.readObject();
        }
    }

    /**
     * Downloads every SST and misc file listed in the metadata into <temp dir>/db, then opens them
     * as a RocksDB with the default family plus one family per backend state, and wraps the
     * database, a checkpoint and a name-to-handle map.
     */
    private TmpRocksDB readStateFromStorage(
            String vertexId, MigrationKeyedStateInfo subtaskIdWithKgr,
            RuntimeRescaleStreamFactory storage, ClipIngestRescalableMetadata metadata) throws Exception {
        String pathPrefix = subtaskIdWithKgr.toPathName();
        Path tmpDbPath = Files.createTempDirectory(pathPrefix).toAbsolutePath();
        Path dbPath = tmpDbPath.resolve("db");
        Files.createDirectory(dbPath);
        // join blocks until every download is done, so on success the pool is idle when shut down;
        // a failed download surfaces from join as a CompletionException.
        ExecutorService executor = Executors.newFixedThreadPool(numberOfTransferingThreads);
        try {
            FutureUtils.waitForAll(
                    Stream.concat(Arrays.stream(metadata.getSstFileNames()), Arrays.stream(metadata.getMiscFileNames()))
                            .map(fileName -> FutureUtils.runAsync(() -> {
                                transferFileFromStorage(vertexId, pathPrefix, storage, fileName, dbPath);
                            }, executor)).collect(Collectors.toList())).join();
        } finally {
            executor.shutdown();
        }
        // read states from local db
        List<ColumnFamilyDescriptor> columnFamilyDescriptors = new ArrayList<>();
        Function<String, ColumnFamilyOptions> columnFamilyOptionsFactory = backend.getColumnFamilyOptionsFactory();
        // Descriptors use the backend's options factory and merge operator with empty cf paths, so
        // family data stays under the temporary db directory.
        ColumnFamilyDescriptor defaultCfd = new ColumnFamilyDescriptor(
                RocksDB.DEFAULT_COLUMN_FAMILY,
                columnFamilyOptionsFactory
                        .apply(Arrays.toString(RocksDB.DEFAULT_COLUMN_FAMILY))
                        .setMergeOperatorName(RocksDBKeyedStateBackend.MERGE_OPERATOR_NAME)
                        .setCfPaths(Collections.emptySet()));
        columnFamilyDescriptors.add(defaultCfd);
        for (ColumnFamilyHandle cfh : backend.getStatesColumnFamilyHandles()) {
            byte[] cfhName = cfh.getName();
            ColumnFamilyDescriptor cfd = new ColumnFamilyDescriptor(
                    cfhName,
                    columnFamilyOptionsFactory.apply(Arrays.toString(cfhName))
                            .setMergeOperatorName(RocksDBKeyedStateBackend.MERGE_OPERATOR_NAME)
                            .setCfPaths(Collections.emptySet()));
            columnFamilyDescriptors.add(cfd);
        }
        List<ColumnFamilyHandle> columnFamilyHandles = new ArrayList<>();
        // Handles are returned in descriptor order, default family first.
        RocksDB tmpDb = RocksDB.open(
                backend.getDBOptions(), dbPath.toString(), columnFamilyDescriptors, columnFamilyHandles);
        // The checkpoint is what mergeTmpDatabasesToOriginForColumnFamily uses to export this
        // database's families.
        Checkpoint checkpoint = Checkpoint.create(tmpDb);
        Map<String, ColumnFamilyHandle> cfhsMap = new HashMap<>();
        // Keys are the decoded names, matching the lookup by cfhName during the merge.
        for (ColumnFamilyHandle cfh : columnFamilyHandles) {
            cfhsMap.put(new String(cfh.getName()), cfh);
        }
        // The backend's log directory is kept so close can delete this database's LOG file there.
        return new TmpRocksDB(tmpDb, checkpoint, cfhsMap, tmpDbPath, backend.getDBLogDir());
    }

    /**
     * Streams vertexId/<prefix>/db/<fileName> from storage into the same file name under dbPath
     * through a 16 KiB buffer.
     */
    private void transferFileFromStorage(
            String vertexId,
            String pathPrefix,
            RuntimeRescaleStreamFactory storage,
            String fileName, Path dbPath) throws Exception {
        byte[] buffer = new byte[READ_BUFFER_SIZE];
        Path localFilePath = dbPath.resolve(fileName);
        try (
                InputStream inputStream = storage.createStateInputStream(joinPaths(vertexId, pathPrefix, "db", fileName));
                OutputStream outputStream = Files.newOutputStream(localFilePath)
        ) {
            while (true) {
                int numBytes = inputStream.read(buffer);
                // read returns -1 only at end of stream; the flush before break precedes the close
                // of both streams.
                if (numBytes == -1) {
                    outputStream.flush();
                    break;
                }
                outputStream.write(buffer, 0, numBytes);
            }
        }
    }

    /**
     * Looks up the registered heap queue by the name read from the stream and feeds its key-group
     * reader to readStateData.
     */
    private void readPQStateData(
            Map<String, HeapPriorityQueueSnapshotRestoreWrapper<?>> registeredPQStates,
            DataInputViewStreamWrapper inView, String stateName,
            MigrationKeyedStateInfo migrationKeyedStateInfo) throws IOException {
        HeapPriorityQueueSnapshotRestoreWrapper<?> heapPriorityQueueSnapshotRestoreWrapper =
                registeredPQStates.get(stateName);
        readStateData(inView,
                heapPriorityQueueSnapshotRestoreWrapper.keyGroupReader(7), migrationKeyedStateInfo);
    }

    /**
     * Expects an int key-group count equal to the incoming range's size, then per group its int id
     * followed by that group's mappings. Ids must appear in range order, or an
     * IllegalStateException is thrown.
     */
    private void readStateData(
            DataInputViewStreamWrapper inView, StateSnapshotKeyGroupReader stateKeyGroupReader,
            MigrationKeyedStateInfo migrationKeyedStateInfo) throws IOException {
        KeyGroupRange keyGroupRange = migrationKeyedStateInfo.getKeyGroupRange();
        // number of key-groups
        int numberOfKeyGroups = inView.readInt();
        Preconditions.checkState(numberOfKeyGroups == keyGroupRange.getNumberOfKeyGroups(),
                "Number of KeyGroups for this KeyGroupRange inside RuntimeRescale storage should be " +
                        "equal to number of KeyGroups inside " + keyGroupRange);

        // Positions map to ids in order, so for incoming range [0, 3] the ids read must be 0, 1,
        // 2, 3.
        for (int keyGroupPos = 0; keyGroupPos < keyGroupRange.getNumberOfKeyGroups(); keyGroupPos++) {
            int keyGroupId = keyGroupRange.getKeyGroupId(keyGroupPos);
            int keyGroupFromStorage = inView.readInt();
            Preconditions.checkState(keyGroupFromStorage == keyGroupId,
                    "KeyGroupId read from storage (%s) is not equal to KeyGroupId " +
                            "obtained from migrationKeyedStateInfos (%s)", keyGroupFromStorage, keyGroupId);
            // withWrite is true only for groups this backend now owns: with incoming [0, 3] and
            // own range [2, 5], groups 0 and 1 get false and groups 2 and 3 get true.
            boolean withWrite = backend.getKeyGroupRange().contains(keyGroupId);
            stateKeyGroupReader.readMappingsInKeyGroup(inView, keyGroupId, withWrite);
        }
    }

    /**
     * A family counts as empty when its live SST size property is "0", which is why the database
     * is flushed beforehand.
     */
    private boolean isEmptyColumnFamilyHandle(RocksDB db, ColumnFamilyHandle cfh) throws RocksDBException {
        return db.getProperty(cfh, "rocksdb.live-sst-files-size").equals("0");
    }

    /**
     * Owns one temporary database opened from downloaded files, together with its checkpoint, its
     * family handles, its directory and the log directory used for cleanup.
     */
    private static class TmpRocksDB implements AutoCloseable {
        RocksDB db;
        Checkpoint checkpoint;
        Map<String, ColumnFamilyHandle> cfhs;
        Path dbPath;
        Path dbLogDir;

        public TmpRocksDB(
                RocksDB db, Checkpoint checkpoint, Map<String, ColumnFamilyHandle> cfhs,
                Path dbPath, Path dbLogDir) {
            this.db = db;
            this.checkpoint = checkpoint;
            this.cfhs = cfhs;
            this.dbPath = dbPath;
            this.dbLogDir = dbLogDir;
        }

        @Override
        public void close() {
            // Handles and their options are closed before the checkpoint and the database; a
            // failure to read a descriptor only skips closing that handle's options.
            cfhs.values().forEach(cfh -> {
                try {
                    ColumnFamilyDescriptor cfd = cfh.getDescriptor();
                    if (cfd != null) {
                        IOUtils.closeQuietly(cfd.getOptions());
                    }
                } catch (RocksDBException ignored) {
                    // do nothing
                }
                IOUtils.closeQuietly(cfh);
            });
            IOUtils.closeQuietly(checkpoint);
            IOUtils.closeQuietly(db);
            // The directory is deleted only after the database is closed, and each step is quiet
            // so one failure does not stop the rest.
            IOUtils.closeQuietly(() -> FileUtils.deleteDirectory(dbPath.toFile()));
            // delete LOG files of TmpRocksDB
            IOUtils.closeQuietly(
                    () -> FileUtils.deleteFileOrDirectory(dbLogDir.resolve("tmp_" + dbPath.getFileName() + "_db_LOG").toFile()));
        }
    }
}
