/*
 * A MiniCluster with one TaskManager that replaces the dispatcher factory with one building
 * ExposedDispatcher, and completes the dispatcher future with the instance it creates. While
 * start() builds the components, it captures the blob server and the metric query retriever. So
 * dispatcher, blobServer and metricFetcher() only give usable values after start(). endlessJob
 * builds the two-vertex streaming graph the rescaling tests use.
 */
package org.apache.flink.runtime.rescaling;

import java.util.Collection;
import java.util.concurrent.CompletableFuture;

import org.apache.flink.api.common.time.Time;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.runtime.blob.BlobServer;
import org.apache.flink.runtime.concurrent.ComponentMainThreadExecutor;
import org.apache.flink.runtime.dispatcher.DispatcherBootstrapFactory;
import org.apache.flink.runtime.dispatcher.DispatcherId;
import org.apache.flink.runtime.dispatcher.DispatcherServices;
import org.apache.flink.runtime.dispatcher.JobMasterServiceLeadershipRunnerFactory;
import org.apache.flink.runtime.dispatcher.PartialDispatcherServicesWithJobPersistenceComponents;
import org.apache.flink.runtime.dispatcher.StandaloneDispatcher;
import org.apache.flink.runtime.dispatcher.cleanup.CheckpointResourcesCleanupRunnerFactory;
import org.apache.flink.runtime.dispatcher.runner.DefaultDispatcherRunnerFactory;
import org.apache.flink.runtime.entrypoint.component.DefaultDispatcherResourceManagerComponentFactory;
import org.apache.flink.runtime.entrypoint.component.DispatcherResourceManagerComponent;
import org.apache.flink.runtime.entrypoint.component.DispatcherResourceManagerComponentFactory;
import org.apache.flink.runtime.heartbeat.HeartbeatServices;
import org.apache.flink.runtime.jobgraph.JobGraph;
import org.apache.flink.runtime.jobmaster.JobResult;
import org.apache.flink.runtime.metrics.MetricRegistry;
import org.apache.flink.runtime.minicluster.MiniCluster;
import org.apache.flink.runtime.minicluster.MiniClusterConfiguration;
import org.apache.flink.runtime.resourcemanager.StandaloneResourceManagerFactory;
import org.apache.flink.runtime.rest.SessionRestEndpointFactory;
import org.apache.flink.runtime.rest.handler.legacy.metrics.MetricFetcher;
import org.apache.flink.runtime.rest.handler.legacy.metrics.MetricFetcherImpl;
import org.apache.flink.runtime.rpc.FatalErrorHandler;
import org.apache.flink.runtime.rpc.RpcService;
import org.apache.flink.runtime.security.token.DelegationTokenManager;
import org.apache.flink.streaming.api.datastream.DataStream;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.flink.streaming.api.functions.sink.DiscardingSink;
import org.apache.flink.runtime.webmonitor.retriever.MetricQueryServiceRetriever;
import org.apache.flink.util.concurrent.Executors;

/**
 * Host of the rescaling jobs: a MiniCluster that hands out what a JobManager-side caller holds: its
 * dispatcher with the main-thread executor, its blob server and a MetricFetcher over its jobs.
 */
public class RescalingMiniCluster extends MiniCluster {

    /**
     * Completed by the session runner factory when it creates the dispatcher; callers block on
     * get() after start(). A later complete call on an already completed future has no effect.
     */
    public final CompletableFuture<ExposedDispatcher> dispatcher = new CompletableFuture<>();

    /** The cluster's blob server, which holds the jars of its jobs. */
    public BlobServer blobServer;

    /**
     * Set only while the components are created, so metricFetcher() called before start() would be
     * handed null.
     */
    private MetricQueryServiceRetriever queryServiceRetriever;

    public RescalingMiniCluster(Configuration config, int slots) {
        // A single TaskManager holds all slots, so every subtask of a job lands in one process.
        super(new MiniClusterConfiguration.Builder()
                .setConfiguration(config)
                .setNumTaskManagers(1)
                .setNumSlotsPerTaskManager(slots)
                .build());
    }

    /**
     * The dispatcher of a session cluster that exposes its main-thread executor.
     */
    public static class ExposedDispatcher extends StandaloneDispatcher {
        ExposedDispatcher(RpcService rpcService, DispatcherId id, Collection<JobGraph> jobs,
                Collection<JobResult> results, DispatcherBootstrapFactory bootstrap,
                PartialDispatcherServicesWithJobPersistenceComponents services) throws Exception {
            // Wraps the partial services with the default JobMaster runner and checkpoint cleanup
            // runner factories, as StandaloneDispatcher needs full DispatcherServices.
            super(rpcService, id, jobs, results, bootstrap, DispatcherServices.from(services,
                    JobMasterServiceLeadershipRunnerFactory.INSTANCE, CheckpointResourcesCleanupRunnerFactory.INSTANCE));
        }

        public ComponentMainThreadExecutor mainThreadExecutor() {
            // getMainThreadExecutor is protected in the RPC endpoint; this exposes it so callers
            // can run dispatcher work on its main thread.
            return getMainThreadExecutor();
        }
    }

    @Override
    protected DispatcherResourceManagerComponentFactory createDispatcherResourceManagerComponentFactory() {
        return new DefaultDispatcherResourceManagerComponentFactory(
                DefaultDispatcherRunnerFactory.createSessionRunner((rpcService, id, jobs, results, bootstrap, services) -> {
                    ExposedDispatcher created = new ExposedDispatcher(rpcService, id, jobs, results, bootstrap, services);
                    // The future is completed before returning, so it holds the same instance that
                    // then serves jobs.
                    dispatcher.complete(created);
                    return created;
                }),
                StandaloneResourceManagerFactory.getInstance(),
                SessionRestEndpointFactory.INSTANCE);
    }

    @Override
    protected Collection<? extends DispatcherResourceManagerComponent> createDispatcherResourceManagerComponents(
            Configuration configuration, RpcServiceFactory rpcServiceFactory, BlobServer blobServer,
            HeartbeatServices heartbeatServices, DelegationTokenManager delegationTokenManager,
            MetricRegistry metricRegistry, MetricQueryServiceRetriever metricQueryServiceRetriever,
            FatalErrorHandler fatalErrorHandler) throws Exception {
        // Captured before delegating to the superclass, which start() calls while building the
        // dispatcher and resource manager.
        this.blobServer = blobServer;
        this.queryServiceRetriever = metricQueryServiceRetriever;
        return super.createDispatcherResourceManagerComponents(configuration, rpcServiceFactory, blobServer,
                heartbeatServices, delegationTokenManager, metricRegistry, metricQueryServiceRetriever, fatalErrorHandler);
    }

    /**
     * An endless job: a sequence source at parallelism 1 (slowed to one record per sourceDelayMs
     * by a map chained to it when that is above 0), then a map taking 1 ms a record at the given
     * parallelism, and a sink.
     */
    public static JobGraph endlessJob(int parallelism, long sourceDelayMs) {
        StreamExecutionEnvironment env = StreamExecutionEnvironment.getExecutionEnvironment();
        env.setParallelism(parallelism);
        // A sequence up to Long.MAX_VALUE does not end during a test, and the source stays at
        // parallelism 1 whatever parallelism is passed.
        DataStream<Long> source = env.fromSequence(0, Long.MAX_VALUE).setParallelism(1);
        if (sourceDelayMs > 0) {
            // With the same parallelism and no repartition in between, this delay map chains into
            // the source vertex rather than forming a vertex of its own.
            source = source.map(x -> {
                Thread.sleep(sourceDelayMs);
                return x;
            }).returns(Long.class).setParallelism(1);
        }
        // rebalance breaks the chain, so the slow map and its sink form the second vertex at the
        // given parallelism, giving [1, parallelism] in topological order.
        source.rebalance()
                .map(x -> {
                    // One millisecond per record caps each map subtask at roughly 1000 records per
                    // second.
                    Thread.sleep(1);
                    return x;
                }).returns(Long.class)
                .addSink(new DiscardingSink<>());
        return env.getStreamGraph().getJobGraph();
    }

    /**
     * Fetches on update() calls at most every 10 ms.
     */
    public MetricFetcher metricFetcher() {
        // Runs fetches on the calling thread, with a 10 s timeout and a 10 ms minimum gap between
        // updates.
        return new MetricFetcherImpl<>(this::getDispatcherGatewayFuture, queryServiceRetriever,
                Executors.directExecutor(), Time.seconds(10), 10);
    }
}
