/*
 * Assembles an HBase-backed keyed state backend. build opens an asynchronous HBase connection,
 * then builds the state table factory and the snapshot strategy over shared, initially empty
 * registries of key/value and priority-queue states. It then restores the given handles into those
 * same registries and hands everything to HBaseKeyedStateBackend. The connection must exist before
 * the factory is built, because the factory receives the connection field. The registries are
 * passed by reference, so state registered during restore is what the snapshot strategy and
 * backend later see.
 */
package org.apache.flink.runtime.state.hbase;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

import org.apache.flink.api.common.ExecutionConfig;
import org.apache.flink.api.common.typeutils.TypeSerializer;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.core.fs.CloseableRegistry;
import org.apache.flink.metrics.MetricGroup;
import org.apache.flink.runtime.query.TaskKvStateRegistry;
import org.apache.flink.runtime.state.AbstractKeyedStateBackendBuilder;
import org.apache.flink.runtime.state.BackendBuildingException;
import org.apache.flink.runtime.state.InternalKeyContext;
import org.apache.flink.runtime.state.InternalKeyContextImpl;
import org.apache.flink.runtime.state.KeyGroupRange;
import org.apache.flink.runtime.state.KeyedStateHandle;
import org.apache.flink.runtime.state.LocalRecoveryConfig;
import org.apache.flink.runtime.state.RestoreOperation;
import org.apache.flink.runtime.state.SavepointKeyedStateHandle;
import org.apache.flink.runtime.state.StreamCompressionDecorator;
import org.apache.flink.runtime.state.hbase.security.HBaseSecurityModule;
import org.apache.flink.runtime.state.hbase.util.HBaseConfigurationUtil;
import org.apache.flink.runtime.state.heap.HeapPriorityQueueSetFactory;
import org.apache.flink.runtime.state.heap.HeapPriorityQueueSnapshotRestoreWrapper;
import org.apache.flink.runtime.state.heap.StateTable;
import org.apache.flink.runtime.state.metrics.LatencyTrackingStateConfig;
import org.apache.flink.runtime.state.ttl.TtlTimeProvider;
import org.apache.flink.util.IOUtils;
import org.apache.hadoop.hbase.client.AsyncConnection;
import org.apache.hadoop.hbase.client.ConnectionFactory;

/** HBaseKeyedStateBackendBuilder. */
public class HBaseKeyedStateBackendBuilder<K> extends AbstractKeyedStateBackendBuilder<K> {

    /** The configuration of local recovery. */
    private final LocalRecoveryConfig localRecoveryConfig;

    /**
     * Passed to both the restore operation and the backend.
     */
    private final HeapPriorityQueueSetFactory priorityQueueSetFactory;

    /**
     * Flink configuration; it is the source of hbaseConf and is also handed to the state table
     * factory.
     */
    private final Configuration configuration;

    private final org.apache.hadoop.conf.Configuration hbaseConf;

    private final MetricGroup metricGroup;

    /**
     * Passed unchanged to the state table factory.
     */
    private final String tableNamePrefix;

    /**
     * Not final because it is assigned inside the callback in build; it stays null until build has
     * created the connection.
     */
    private AsyncConnection hbaseConnection;

    public HBaseKeyedStateBackendBuilder(
            TaskKvStateRegistry kvStateRegistry,
            TypeSerializer<K> keySerializer,
            ClassLoader userCodeClassLoader,
            int numberOfKeyGroups,
            KeyGroupRange keyGroupRange,
            ExecutionConfig executionConfig,
            TtlTimeProvider ttlTimeProvider,
            LatencyTrackingStateConfig latencyTrackingStateConfig,
            @Nonnull Collection<KeyedStateHandle> stateHandles,
            StreamCompressionDecorator keyGroupCompressionDecorator,
            LocalRecoveryConfig localRecoveryConfig,
            HeapPriorityQueueSetFactory priorityQueueSetFactory,
            CloseableRegistry cancelStreamRegistry,
            Configuration configuration,
            MetricGroup metricGroup,
            String tableNamePrefix,
            boolean timerEnabled) {
        // Hands the shared settings to the base builder, whose fields (keyGroupRange,
        // restoreStateHandles, keySerializerProvider and others) are read later by build and
        // restoreState.
        super(
                kvStateRegistry,
                keySerializer,
                userCodeClassLoader,
                numberOfKeyGroups,
                keyGroupRange,
                executionConfig,
                ttlTimeProvider,
                latencyTrackingStateConfig,
                stateHandles,
                keyGroupCompressionDecorator,
                cancelStreamRegistry,
                timerEnabled);
        this.localRecoveryConfig = localRecoveryConfig;
        this.priorityQueueSetFactory = priorityQueueSetFactory;
        this.configuration = configuration;
        // The HBase client configuration is derived once here and reused for every connection
        // attempt in build.
        this.hbaseConf = HBaseConfigurationUtil.getHBaseConfiguration(configuration);
        this.metricGroup = metricGroup;
        this.tableNamePrefix = tableNamePrefix;
    }

    /**
     * Order matters here: connection, then factory, then snapshot strategy, then restore. Each
     * step uses what the one before it produced, and restore fills the maps that the strategy
     * already holds.
     */
    @Override
    public HBaseKeyedStateBackend<K> build() throws BackendBuildingException {
        // Map of registered Key/Value states
        Map<String, StateTable<K, ?, ?>> registeredKVStates = new HashMap<>();
        // Both maps start empty and are filled only by the restore operation.
        Map<String, HeapPriorityQueueSnapshotRestoreWrapper<?>> registeredPQStates =
                new HashMap<>();
        // Create a new registry for the closeables of the backend
        CloseableRegistry cancelStreamRegistryForBackend = new CloseableRegistry();

        // The security module receives a callback that blocks on the asynchronous connection
        // future with get() and stores the result in hbaseConnection.
        try {
            HBaseSecurityModule.createConnection(hbaseConf, () ->
                    hbaseConnection = ConnectionFactory.createAsyncConnection(hbaseConf).get());
        } catch (Exception e) {
            // Nothing else has been created yet, so no cleanup is needed before failing the build.
            throw new BackendBuildingException("Can't create the hbase connection", e);
        }

        // Relies on hbaseConnection having been assigned by the callback above.
        HBaseStateTableFactory<K> stateTableFactory =
                new HBaseStateTableFactory<K>(
                        hbaseConnection, tableNamePrefix, ttlTimeProvider, configuration);

        // Built before restore but sharing the same maps, so it snapshots whatever the restore
        // registers.
        HBaseSnapshotStrategy<K> snapshotStrategy =
                initSnapshotStrategy(registeredKVStates, registeredPQStates, stateTableFactory);

        // Tracks the current key and key group within this backend's key-group range and group
        // count.
        InternalKeyContext<K> keyContext = new InternalKeyContextImpl<>(keyGroupRange, numberOfKeyGroups);

        // Only BackendBuildingException and RuntimeException can leave restoreState. Restore
        // errors arrive wrapped in the former, and the savepoint rejection is an
        // UnsupportedOperationException, which is a RuntimeException.
        try {
            restoreState(
                    registeredKVStates,
                    registeredPQStates,
                    keyContext,
                    stateTableFactory);
        } catch (BackendBuildingException | RuntimeException e) {
            // On failure the builder closes the fresh registry and the connection itself, since no
            // backend will take them.
            IOUtils.closeQuietly(cancelStreamRegistryForBackend);
            IOUtils.closeQuietly(hbaseConnection);
            throw e;
        }

        // On success the backend receives the connection and the closeable registry, and the
        // builder closes neither of them.
        return new HBaseKeyedStateBackend<>(
                kvStateRegistry,
                keySerializerProvider.currentSchemaSerializer(),
                userCodeClassLoader,
                executionConfig,
                ttlTimeProvider,
                latencyTrackingStateConfig,
                cancelStreamRegistryForBackend,
                keyGroupCompressionDecorator,
                registeredKVStates,
                registeredPQStates,
                localRecoveryConfig,
                priorityQueueSetFactory,
                snapshotStrategy,
                keyContext,
                metricGroup,
                stateTableFactory,
                hbaseConnection,
                timerEnabled);
    }

    private void restoreState(
            Map<String, StateTable<K, ?, ?>> registeredKVStates,
            Map<String, HeapPriorityQueueSnapshotRestoreWrapper<?>> registeredPQStates,
            InternalKeyContext<K> keyContext,
            HBaseStateTableFactory<K> stateTableFactory)
            throws BackendBuildingException {
        // Only the first handle is inspected. An empty collection gives null, which fails the
        // instanceof check, so restore then runs with no handles.
        final KeyedStateHandle firstHandle =
                restoreStateHandles.isEmpty() ? null : restoreStateHandles.iterator().next();
        // Canonical savepoints are rejected outright instead of being restored.
        if (firstHandle instanceof SavepointKeyedStateHandle) {
            throw new UnsupportedOperationException(
                    "Canonical savepoint is not supported by HBaseStateBackend");
        }

        // The restore operation writes restored tables and queues into the shared registries,
        // creating tables through the same factory the backend will use.
        final RestoreOperation<Void> restoreOperation =
                new HBaseRestoreOperation<>(
                        restoreStateHandles,
                        keySerializerProvider,
                        userCodeClassLoader,
                        registeredKVStates,
                        registeredPQStates,
                        cancelStreamRegistry,
                        priorityQueueSetFactory,
                        keyGroupRange,
                        numberOfKeyGroups,
                        stateTableFactory,
                        keyContext);
        // Any exception from restore, checked or unchecked, is wrapped in a
        // BackendBuildingException, which build then handles with cleanup.
        try {
            restoreOperation.restore();
            logger.info("Finished to build heap keyed state-backend.");
        } catch (Exception e) {
            throw new BackendBuildingException("Failed when trying to restore heap backend", e);
        }
    }

    /**
     * Builds the snapshot strategy over the shared registries and factory; it has no side effects.
     */
    private HBaseSnapshotStrategy<K> initSnapshotStrategy(
            Map<String, StateTable<K, ?, ?>> registeredKVStates,
            Map<String, HeapPriorityQueueSnapshotRestoreWrapper<?>> registeredPQStates,
            HBaseStateTableFactory<K> stateTableFactory) {
        return new HBaseSnapshotStrategy<>(
                registeredKVStates,
                registeredPQStates,
                keyGroupCompressionDecorator,
                localRecoveryConfig,
                keyGroupRange,
                keySerializerProvider,
                numberOfKeyGroups,
                stateTableFactory);
    }
}
