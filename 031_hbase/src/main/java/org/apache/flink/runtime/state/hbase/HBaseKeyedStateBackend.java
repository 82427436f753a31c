/*
 * Runs keyed state through the heap backend's registration, snapshot and timer logic, but creates
 * every state table through an HBase state table factory and wraps it in an HBase state object
 * chosen by descriptor class. Each state request first gives the current namespace to that factory
 * and swaps the namespace serializer for an HBase serializer before reaching the superclass. The
 * registered table map is shared with the superclass and is read for the metric gauges, for
 * checkpoint abort and subsume notices, and for closing tables on dispose. TTL catchers are built
 * over a registered HBase state's table, and the choice depends on the hot backend class name.
 */
package org.apache.flink.runtime.state.hbase;

import java.io.Closeable;
import java.io.IOException;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nonnull;

import org.apache.flink.annotation.VisibleForTesting;
import org.apache.flink.api.common.ExecutionConfig;
import org.apache.flink.api.common.state.AggregatingStateDescriptor;
import org.apache.flink.api.common.state.ListStateDescriptor;
import org.apache.flink.api.common.state.MapStateDescriptor;
import org.apache.flink.api.common.state.ReducingStateDescriptor;
import org.apache.flink.api.common.state.State;
import org.apache.flink.api.common.state.StateDescriptor;
import org.apache.flink.api.common.state.TtlCatcher;
import org.apache.flink.api.common.state.TtlOveredRecordsConsumer;
import org.apache.flink.api.common.state.ValueStateDescriptor;
import org.apache.flink.api.common.typeutils.TypeSerializer;
import org.apache.flink.api.common.typeutils.base.IntSerializer;
import org.apache.flink.api.common.typeutils.base.LongSerializer;
import org.apache.flink.api.common.typeutils.base.StringSerializer;
import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.core.fs.CloseableRegistry;
import org.apache.flink.metrics.MetricGroup;
import org.apache.flink.runtime.query.TaskKvStateRegistry;
import org.apache.flink.runtime.state.InternalKeyContext;
import org.apache.flink.runtime.state.LocalRecoveryConfig;
import org.apache.flink.runtime.state.RegisteredKeyValueStateBackendMetaInfo;
import org.apache.flink.runtime.state.SavepointResources;
import org.apache.flink.runtime.state.SnapshotExecutionType;
import org.apache.flink.runtime.state.StateSnapshotTransformer;
import org.apache.flink.runtime.state.StateSnapshotTransformers;
import org.apache.flink.runtime.state.StreamCompressionDecorator;
import org.apache.flink.runtime.state.VoidNamespaceSerializer;
import org.apache.flink.runtime.state.hbase.serializer.HBaseIntSerializer;
import org.apache.flink.runtime.state.hbase.serializer.HBaseLongSerializer;
import org.apache.flink.runtime.state.hbase.serializer.HBaseSerializer;
import org.apache.flink.runtime.state.hbase.serializer.HBaseStringSerializer;
import org.apache.flink.runtime.state.hbase.serializer.HBaseVoidNamespaceSerializer;
import org.apache.flink.runtime.state.hbase.ttl.HBaseRocksDBTtlHotColdCatcher;
import org.apache.flink.runtime.state.hbase.ttl.HBaseSpillableTtlHotColdCatcher;
import org.apache.flink.runtime.state.heap.HeapKeyedStateBackend;
import org.apache.flink.runtime.state.heap.HeapPriorityQueueSetFactory;
import org.apache.flink.runtime.state.heap.HeapPriorityQueueSnapshotRestoreWrapper;
import org.apache.flink.runtime.state.heap.HeapSnapshotStrategy;
import org.apache.flink.runtime.state.heap.StateTable;
import org.apache.flink.runtime.state.heap.StateTableFactory;
import org.apache.flink.runtime.state.metrics.LatencyTrackingStateConfig;
import org.apache.flink.runtime.state.ttl.AbstractTtlDecorator;
import org.apache.flink.runtime.state.ttl.TtlTimeProvider;
import org.apache.flink.util.FlinkRuntimeException;
import org.apache.flink.util.IOUtils;
import org.apache.hadoop.hbase.client.AsyncConnection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HBase Keyed State Backend. It extends {@link HeapKeyedStateBackend} and keeps its state tables in HBase
 * through an {@link AsyncConnection}.
 * @param <K> Key class type
 */
public class HBaseKeyedStateBackend<K> extends HeapKeyedStateBackend<K> implements TtlOveredRecordsConsumer<byte[], byte[]> {
    private static final Logger LOG = LoggerFactory.getLogger(HBaseKeyedStateBackend.class);

    /** metric group name. */
    private static final String METRIC_GROUP_NAME = "HBaseBackendMetrics";

    /** metric names. */
    private static final String READS_COUNT_METRIC_NAME = "readCount";
    private static final String WRITES_COUNT_METRIC_NAME = "writeCount";
    private static final String BUFFER_SIZE_METRIC_NAME = "preTableBufferSize";
    private static final String BUFFER_READS_METRIC_NAME = "readsThroughPreTableBuffer";
    private static final String FILTER_NEGATIVE_ANSWERS_METRIC_NAME = "negativeBloomFilterAnswerCount";
    private static final String FILTER_POSITIVE_ANSWERS_COUNT_METRIC_NAME = "positiveBloomFilterAnswerCount";
    private static final String FILTER_FALSE_POSITIVE_ANSWERS_METRIC_NAME = "falsePositiveBloomFilterAnswerCount";

    /**
     * Keys are exact descriptor classes, and getStateFactory looks up stateDesc.getClass(), so a
     * subclass of any of these five descriptors finds no entry and is rejected. The casts are
     * needed because StateFactory's method is generic: a Java lambda can't implement it, but a
     * method reference can.
     */
    private static final Map<Class<? extends StateDescriptor>, HBaseKeyedStateBackend.StateFactory> STATE_FACTORIES =
            Stream.of(
                    Tuple2.of(ValueStateDescriptor.class, (HBaseKeyedStateBackend.StateFactory) HBaseValueState::create),
                    Tuple2.of(ListStateDescriptor.class, (HBaseKeyedStateBackend.StateFactory) HBaseListState::create),
                    Tuple2.of(MapStateDescriptor.class, (HBaseKeyedStateBackend.StateFactory) HBaseMapState::create),
                    Tuple2.of(AggregatingStateDescriptor.class, (HBaseKeyedStateBackend.StateFactory) HBaseAggregatingState::create),
                    Tuple2.of(ReducingStateDescriptor.class, (HBaseKeyedStateBackend.StateFactory) HBaseReducingState::create))
                    .collect(Collectors.toMap(t -> t.f0, t -> t.f1));

    /**
     * The same map instance is handed to the superclass, so tables it registers show up here.
     * Every value must be an HBaseStateTable, because the metric, notify and dispose code casts
     * each one.
     */
    private final Map<String, StateTable<K, ?, ?>> registeredKVStates;
    /**
     * Owned by this backend and closed in dispose, after the state tables.
     */
    private final AsyncConnection connection;

    /**
     * The snapshot execution type is fixed to ASYNCHRONOUS and is not a parameter, unlike the rest
     * of the superclass arguments.
     */
    public HBaseKeyedStateBackend(
            TaskKvStateRegistry kvStateRegistry,
            TypeSerializer<K> keySerializer,
            ClassLoader userCodeClassLoader,
            ExecutionConfig executionConfig,
            TtlTimeProvider ttlTimeProvider,
            LatencyTrackingStateConfig latencyTrackingStateConfig,
            CloseableRegistry cancelStreamRegistry,
            StreamCompressionDecorator keyGroupCompressionDecorator,
            Map<String, StateTable<K, ?, ?>> registeredKVStates,
            Map<String, HeapPriorityQueueSnapshotRestoreWrapper<?>> registeredPQStates,
            LocalRecoveryConfig localRecoveryConfig,
            HeapPriorityQueueSetFactory priorityQueueSetFactory,
            HeapSnapshotStrategy<K> snapshotStrategy,
            InternalKeyContext<K> keyContext,
            MetricGroup metricGroup,
            StateTableFactory<K> stateTableFactory,
            AsyncConnection connection,
            boolean timerEnabled) {

        super(
                kvStateRegistry,
                keySerializer,
                userCodeClassLoader,
                executionConfig,
                ttlTimeProvider,
                latencyTrackingStateConfig,
                cancelStreamRegistry,
                keyGroupCompressionDecorator,
                registeredKVStates,
                registeredPQStates,
                localRecoveryConfig,
                priorityQueueSetFactory,
                snapshotStrategy,
                SnapshotExecutionType.ASYNCHRONOUS,
                stateTableFactory,
                keyContext,
                timerEnabled);
        this.registeredKVStates = registeredKVStates;
        // register metrics
        MetricGroup hbaseMetricGroup = metricGroup.addGroup(METRIC_GROUP_NAME, connection.toString());
        hbaseMetricGroup.gauge(READS_COUNT_METRIC_NAME, this::getReadCount);
        hbaseMetricGroup.gauge(WRITES_COUNT_METRIC_NAME, this::getWriteCount);
        hbaseMetricGroup.gauge(BUFFER_SIZE_METRIC_NAME, this::getBufferSize);
        hbaseMetricGroup.gauge(BUFFER_READS_METRIC_NAME, this::getReadThroughBufferCount);
        hbaseMetricGroup.gauge(FILTER_NEGATIVE_ANSWERS_METRIC_NAME, this::getNegativeFilterCount);
        hbaseMetricGroup.gauge(FILTER_POSITIVE_ANSWERS_COUNT_METRIC_NAME, this::getPositiveFilterCount);
        hbaseMetricGroup.gauge(FILTER_FALSE_POSITIVE_ANSWERS_METRIC_NAME, this::getFalsePositiveFilterCount);
        this.connection = connection;
        LOG.info("HBaseKeyedStateBackend is initialized.");
    }

    /**
     * Sets the namespace on the factory before anything in the superclass can create a table for
     * it. It then goes through the four-argument overload below with no catcher, which sets the
     * namespace again.
     */
    @Override
    public <N, S extends State> S getPartitionedState(N namespace, TypeSerializer<N> namespaceSerializer, StateDescriptor<S, ?> stateDescriptor) throws Exception {
        // set the current namespace before getting the partitioned state
        ((HBaseStateTableFactory<K>) stateTableFactory).setCurrentNamespace(namespace);

        // The serializer is already converted here. The overload converts it again, but that is a
        // no-op because HBaseSerializer instances come back unchanged.
        return getPartitionedState(namespace,
                getLegalNamespaceSerializer(namespaceSerializer), stateDescriptor, null);
    }

    @Override
    public <N, S extends State> S getPartitionedState(N namespace, TypeSerializer<N> namespaceSerializer, StateDescriptor<S, ?> stateDescriptor, TtlCatcher<?, ?> catcher) throws Exception {
        // set the current namespace before getting the partitioned state
        ((HBaseStateTableFactory<K>) stateTableFactory).setCurrentNamespace(namespace);

        // Passing the HBase form here means any table registered on this path gets an HBase
        // namespace serializer.
        return super.getPartitionedState(namespace, getLegalNamespaceSerializer(namespaceSerializer), stateDescriptor, catcher);
    }

    @Nonnull
    @Override
    @SuppressWarnings("unchecked")
    public <N, SV, SEV, S extends State, IS extends S> IS createOrUpdateInternalState(
            @Nonnull TypeSerializer<N> namespaceSerializer,
            @Nonnull StateDescriptor<S, SV> stateDesc,
            @Nonnull StateSnapshotTransformer.StateSnapshotTransformFactory<SEV> snapshotTransformFactory) throws Exception {
        // The factory is resolved before registration, so an unsupported descriptor fails with
        // FlinkRuntimeException before any state table is created or registered.
        StateFactory stateFactory = getStateFactory(stateDesc);
        // The passed transform factory works on elements. It is wrapped to the list or map level
        // first, and false is passed as tryRegisterStateTable's final flag.
        StateTable<K, N, SV> stateTable =
                (StateTable<K, N, SV>) tryRegisterStateTable(getLegalNamespaceSerializer(namespaceSerializer),
                        stateDesc,
                        getStateSnapshotTransformFactory(
                            stateDesc,
                            snapshotTransformFactory),
                        false);

        // The chosen state class wraps the registered table. Which class is used depends only on
        // the descriptor's exact class.
        return stateFactory.createState(
                stateDesc,
                stateTable,
                getKeySerializer());
    }

    @Nonnull
    private <SV, S extends State> StateFactory getStateFactory(
            @Nonnull StateDescriptor<S, SV> stateDesc) {
        // Example: a ValueStateDescriptor maps to HBaseValueState::create, while a descriptor
        // class absent from STATE_FACTORIES gives null and the message names both that class and
        // this backend class.
        HBaseKeyedStateBackend.StateFactory stateFactory = STATE_FACTORIES.get(stateDesc.getClass());
        if (stateFactory == null) {
            String message = String.format("State %s is not supported by %s",
                    stateDesc.getClass(), this.getClass());
            throw new FlinkRuntimeException(message);
        }
        return stateFactory;
    }

    @VisibleForTesting
    AsyncConnection getConnection() {
        return connection;
    }

    /**
     * Creates an HBase state table for the given state descriptor.
     */
    @Override
    protected <N, V> StateTable<K, N, V> getNewStateTable(TypeSerializer<N> namespaceSerializer, StateDescriptor<?, V> stateDesc, @Nonnull StateSnapshotTransformer.StateSnapshotTransformFactory<V> snapshotTransformFactory, TypeSerializer<V> newStateSerializer, boolean allowFutureMetadataUpdates) {
       // The meta info takes the namespace serializer exactly as given, which on the paths above
       // is already an HBase serializer. allowFutureMetadataUpdates is not used in this method.
       RegisteredKeyValueStateBackendMetaInfo<N, V> newMetaInfo =
                new RegisteredKeyValueStateBackendMetaInfo<>(
                        stateDesc.getType(),
                        stateDesc.getName(),
                        namespaceSerializer,
                        newStateSerializer,
                        snapshotTransformFactory);
        // Needs stateTableFactory to be an HBaseStateTableFactory and its result to be an
        // HBaseStateTable; otherwise a ClassCastException is thrown here.
        HBaseStateTable<K, N, V> stateTable = (HBaseStateTable<K, N, V>) ((HBaseStateTableFactory<K>) stateTableFactory).
                newStateTable(keyContext, stateDesc, newMetaInfo, keySerializer);
        // Called on each newly created table before it goes back to the superclass for
        // registration.
        stateTable.trySetVersionCounterIfNotEmpty();
        return stateTable;
    }

    @Nonnull
    @Override
    public SavepointResources<K> savepoint() {
        // Every call throws, so only native-format savepoints can be taken with this backend.
        throw new UnsupportedOperationException("Canonical savepoint is not allowed for HBaseStateBackend. Please use native savepoint format: '$ bin/flink savepoint --type native :jobId' or '$ bin/flink stop --type native :jobId'");
    }

    @Override
    public void dispose() {
        // The superclass is disposed first, then the tables, then the connection, so no table is
        // closed after the connection it was created against.
        super.dispose();

        // close state tables
        for (StateTable<K, ?, ?> stateTable : registeredKVStates.values()) {
            // closeQuietly swallows failures, so one table that fails to close does not stop the
            // others or the connection from being closed.
            IOUtils.closeQuietly((HBaseStateTable<K, ?, ?>)stateTable);
        }

        // close connection
        IOUtils.closeQuietly(connection);
    }

    /**
     * delegate all aborted checkpointId to state tables.
     */
    @Override
    public void notifyCheckpointAborted(long checkpointId) {
        // Each registered table is told about the aborted checkpoint id, and each is cast to
        // HBaseStateTable.
        for (StateTable<K, ?, ?> stateTable : registeredKVStates.values()) {
            ((HBaseStateTable<K, ?, ?>)stateTable).abortCheckpointId(checkpointId);
        }
    }

    /**
     * delegate subsumed checkpointId to state tables.
     */
    @Override
    public void notifyCheckpointSubsumed(long checkpointId) {
        // Each registered table gets the subsumed checkpoint id in turn.
        for (StateTable<K, ?, ?> stateTable : registeredKVStates.values()) {
            ((HBaseStateTable<K, ?, ?>)stateTable).subsumeCheckpointId(checkpointId);
        }
    }

    /**
     * Builds the state object that a state descriptor asks for, over an already registered table.
     * It is generic so one entry can serve every key, namespace and value type.
     */
    private interface StateFactory {
        <K, N, SV, S extends State, IS extends S> IS createState(
                StateDescriptor<S, SV> stateDesc,
                StateTable<K, N, SV> stateTable,
                TypeSerializer<K> keySerializer) throws Exception;
    }

    /**
     * List and map descriptors get their element-level factory wrapped so it is applied to each
     * list element or map entry. Every other descriptor gets the passed factory back, cast to the
     * state value type.
     */
    private <SV, SEV> StateSnapshotTransformer.StateSnapshotTransformFactory<SV> getStateSnapshotTransformFactory(
            StateDescriptor<?, SV> stateDesc,
            StateSnapshotTransformer.StateSnapshotTransformFactory<SEV> snapshotTransformFactory) {
        if (stateDesc instanceof ListStateDescriptor) {
            return (StateSnapshotTransformer.StateSnapshotTransformFactory<SV>)
                    new StateSnapshotTransformers.ListStateSnapshotTransformFactory<>(snapshotTransformFactory);
        } else if (stateDesc instanceof MapStateDescriptor) {
            return (StateSnapshotTransformer.StateSnapshotTransformFactory<SV>)
                    new StateSnapshotTransformers.MapStateSnapshotTransformFactory<>(snapshotTransformFactory);
        } else {
            return (StateSnapshotTransformer.StateSnapshotTransformFactory<SV>) snapshotTransformFactory;
        }
    }

    @Override
    public TtlCatcher<byte[], byte[]> getTtlCatcher(StateDescriptor<?, ?> stateDescriptor, TypeSerializer<?> namespaceSerializer, Class<?> hotBackendClass) throws IOException {
        // Only one TTL decorator layer is unwrapped. Whatever lies under it must be an
        // AbstractHBaseState, or an IllegalStateException naming both classes is thrown.
        State targetState = getRegisteredPartitionState(stateDescriptor);
        if (targetState instanceof AbstractTtlDecorator) {
            targetState = (State) ((AbstractTtlDecorator<?>) targetState).getOriginal();
        }

        if(!(targetState instanceof AbstractHBaseState)){
            throw new IllegalStateException("The state type should be " + AbstractHBaseState.class.getName() + " but provided "
                    + targetState.getClass().getName());
        }
        @SuppressWarnings("rawtypes")
        AbstractHBaseState<K, ?, ?> castedState = (AbstractHBaseState) targetState;

        Object catcher;
        // Matching is by substring of the hot backend's class name, and RocksDB is checked first,
        // so a name containing both words gets the RocksDB catcher. The key, namespace and value
        // serializers are duplicated for the RocksDB catcher only, so it does not share serializer
        // instances with the state.
        if(hotBackendClass.getName().contains("RocksDB")) {
            catcher = new HBaseRocksDBTtlHotColdCatcher<>(
                    getNumberOfKeyGroups(),
                    (HBaseStateTable<K, ?, ?>) castedState.getStateTable(),
                    stateDescriptor,
                    castedState.getKeySerializer().duplicate(),
                    namespaceSerializer.duplicate(),
                    castedState.getValueSerializer().duplicate(),
                    ttlTimeProvider);
        }else if(hotBackendClass.getName().contains("Spillable")) {
            catcher = new HBaseSpillableTtlHotColdCatcher<>(
                    getNumberOfKeyGroups(),
                    (HBaseStateTable<K, ?, ?>) castedState.getStateTable(),
                    stateDescriptor);
        }else {
            throw new IllegalStateException("Unexpected hot state backend " + hotBackendClass.getName());
        }
        // Registered so the catcher is closed together with cancelStreamRegistry. Both catcher
        // classes are cast to Closeable here.
        cancelStreamRegistry.registerCloseable((Closeable) catcher);
        LOG.info("{} will be used as TtlCatcher", catcher.getClass().getName());
        // A raw cast, so the byte-array type arguments are not checked at this point.
        return (TtlCatcher) catcher;
    }

    /**
     * Sums each table's count when the gauge is read, and an empty registry gives 0. The assert
     * runs only when assertions are enabled; otherwise a non-HBase table shows up as a
     * ClassCastException from the cast.
     */
    private long getReadCount() {
        return registeredKVStates.values().stream().mapToLong((stateTable) -> {
                    assert stateTable instanceof HBaseStateTable;
                    return ((HBaseStateTable<K, ?, ?>) stateTable).getReadCount();
                }).sum();
    }

    /**
     * Sums the write counts of the registered tables the same way as getReadCount.
     */
    private long getWriteCount() {
        return registeredKVStates.values().stream().mapToLong((stateTable) -> {
                    assert stateTable instanceof HBaseStateTable;
                    return ((HBaseStateTable<K, ?, ?>) stateTable).getWriteCount();
                }).sum();
    }

    /**
     * Sums how many reads each table served from its buffer.
     */
    private long getReadThroughBufferCount() {
        return registeredKVStates.values().stream().mapToLong((stateTable) -> {
                    assert stateTable instanceof HBaseStateTable;
                    return ((HBaseStateTable<K, ?, ?>) stateTable).getReadThroughBufferCount();
                }).sum();
    }

    /**
     * Sums the buffer sizes each table reports right now, so this gauge can go down as well as up.
     */
    private long getBufferSize() {
        return registeredKVStates.values().stream().mapToLong((stateTable) -> {
                    assert stateTable instanceof HBaseStateTable;
                    return ((HBaseStateTable<K, ?, ?>) stateTable).getBufferSize();
                }).sum();
    }

    /**
     * The three filter gauges each sum one per-table counter in the same way.
     */
    private long getNegativeFilterCount() {
        return registeredKVStates.values().stream().mapToLong((stateTable) -> {
                    assert stateTable instanceof HBaseStateTable;
                    return ((HBaseStateTable<K, ?, ?>) stateTable).getNegativeFilterCount();
                }).sum();
    }

    private long getPositiveFilterCount() {
        return registeredKVStates.values().stream().mapToLong((stateTable) -> {
                    assert stateTable instanceof HBaseStateTable;
                    return ((HBaseStateTable<K, ?, ?>) stateTable).getPositiveFilterCount();
                }).sum();
    }

    private long getFalsePositiveFilterCount() {
        return registeredKVStates.values().stream().mapToLong((stateTable) -> {
                    assert stateTable instanceof HBaseStateTable;
                    return ((HBaseStateTable<K, ?, ?>) stateTable).getFalsePositiveFilterCount();
                }).sum();
    }

    /**
     * Example: a StringSerializer namespace becomes HBaseStringSerializer.INSTANCE, and
     * VoidNamespaceSerializer becomes the HBase void singleton. The HBaseSerializer check comes
     * first, so serializers that are already HBase ones are returned unchanged. Any other
     * serializer, such as one for a composite type, throws IllegalArgumentException.
     */
    private <N> TypeSerializer<N> getLegalNamespaceSerializer(TypeSerializer<N> namespaceSerializer){
        if(namespaceSerializer instanceof HBaseSerializer) {
            return namespaceSerializer;
        }
       else if(namespaceSerializer instanceof VoidNamespaceSerializer) {
            return (TypeSerializer<N>) HBaseVoidNamespaceSerializer.INSTANCE;
        }else if(namespaceSerializer instanceof StringSerializer){
            return (TypeSerializer<N>) HBaseStringSerializer.INSTANCE;
        }else if(namespaceSerializer instanceof IntSerializer){
            return (TypeSerializer<N>) HBaseIntSerializer.INSTANCE;
        }else if(namespaceSerializer instanceof LongSerializer){
            return (TypeSerializer<N>) HBaseLongSerializer.INSTANCE;
        }
        throw new IllegalArgumentException(String.format("Serializer %s can't be used as Namespace Serializer",
                namespaceSerializer.getClass().getName()));
    }

    @Override
    public String toString() {
        return "HbaseKeyedStateBackend";
    }

    /**
     * Exposes the factory as its HBase type, so this fails with ClassCastException if a different
     * factory was passed to the constructor.
     */
    @VisibleForTesting
    public HBaseStateTableFactory<K> getStateTableFactory() {
        return (HBaseStateTableFactory<K>)this.stateTableFactory;
    }
}
