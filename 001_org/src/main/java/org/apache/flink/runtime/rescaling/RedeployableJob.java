package org.apache.flink.runtime.rescaling;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Semaphore;

import org.apache.flink.api.common.ExecutionConfig;
import org.apache.flink.runtime.concurrent.ComponentMainThreadExecutor;
import org.apache.flink.runtime.jobgraph.JobGraph;
import org.apache.flink.runtime.rescaling.controller.ScheduleController;
import org.apache.flink.runtime.rescaling.provider.RescaleProvider;
import org.apache.flink.runtime.resourcemanager.ResourceManagerGateway;
import org.apache.flink.util.FlinkException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents a logical job that is capable of redeployment.
 * There could be several versions (JobGraphs) of a single job that carries the same logic: {@link JobTransition}.
 */
public class RedeployableJob implements Runnable {

    protected final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Current version of the relevant JobGraph.
     */
    private JobGraph runningJob;
    /**
     * Keeps information about running transition.
     */
    private JobTransition currentTransition;

    /**
     * Storage of the whole history of JobGraph versions for this job that ever existed.
     */
    private final List<JobGraph> jobHistory;
    /**
     * Tracks redeployment status.
     */
    private JobState jobState;
    /**
     * Current job execution configuration.
     */
    private final ExecutionConfig executionConfig;

    private final DeploymentManager deploymentManager;
    /**
     * Worker that operates rescaling on previously detected demands.
     */
    private Thread worker;

    private final ScheduleController scheduleController;

    private final RescaleProvider rescaleProvider;

    private final Semaphore rescalingSemaphore;

    private final ComponentMainThreadExecutor dispatcherExecutor;

    private final int redeployingJobIndex;

    public ExecutionConfig getExecutionConfig() {
        return executionConfig;
    }

    /**
     * Records the given graph as the first history entry, then registers with the controller and
     * schedules it right away, before start() is called. Throws FlinkException if the graph's
     * execution config cannot be deserialized.
     */
    public RedeployableJob(
            JobGraph jobGraph,
            DeploymentManager deploymentManager,
            ScheduleController controller,
            RescaleProvider rescaleProvider,
            Semaphore rescalingSemaphore,
            ComponentMainThreadExecutor dispatcherExecutor,
            int redeployingJobIndex) throws FlinkException {
        this.runningJob = jobGraph;
        this.executionConfig = RedeploymentUtils.getJobExecutionConfig(jobGraph);
        this.jobState = JobState.STABLE;
        this.deploymentManager = deploymentManager;
        this.jobHistory = new ArrayList<>();
        this.currentTransition = null;
        // The history starts with the initial graph, so it is never empty and the running graph is
        // always one of its entries.
        this.jobHistory.add(runningJob);
        this.scheduleController = controller;
        this.rescaleProvider = rescaleProvider;
        this.rescalingSemaphore = rescalingSemaphore;
        this.redeployingJobIndex = redeployingJobIndex;
        this.dispatcherExecutor = dispatcherExecutor;

        scheduleController.registerScalableJob(this);
        scheduleController.schedule();
    }

    /**
     * Each call creates a new worker thread, and that thread runs a single silentRedeployment().
     */
    public void start() {
        worker = new Thread(this);
        worker.start();
    }

    /**
     * Only cancels the controller. The worker thread is left untouched.
     */
    public void stop() {
        scheduleController.cancel();
    }

    /**
     * Generates JobGraph obeyed by current configuration and demands.
     * @param minSlots defines how many slots minimally is allowed to take
     * @param maxSlots defines the maximum allowed capacity for job run
     * @return Optional.empty() if rescaled job is equal to the current version;
     *         or Optional value with new JobGraph;
     *         or Optional.empty() if exception occurred
     */
    public Optional<JobGraph> generateJobGraphWithLimitation(int minSlots, int maxSlots) {
        // A FlinkException is logged and turned into an empty Optional, so callers cannot tell
        // "nothing changed" apart from "generation failed".
        try {
            return rescaleProvider.getRescaledJob(runningJob, jobHistory, minSlots, maxSlots);
        } catch (FlinkException exception) {
            log.info(exception.getMessage());
            return Optional.empty();
        }
    }

    public JobGraph generateOptimalJobGraph() {
        // Falls back to the current graph when no rescaled version is produced or generation
        // fails.
        return generateJobGraphWithLimitation(-1, -1).orElse(runningJob);
    }

    /**
     * Performs redeploying of current job with JobGraph which id provided.
     * It synchronously orchestrates process of redeploying: sends redeployment start trigger; initiates transition
     * processing; waits for transition finish; sends redeployment finish trigger;
     * Finally, updates current job graph.
     * @param redeployingJobGraph is JobGraph that will be deployed
     * @return true if transition is successful
     */
    public boolean processRedeployment(JobGraph redeployingJobGraph) {
        // The target graph is added to the history before the transition starts, and on an
        // unsuccessful transition it is removed again.
        currentTransition = new JobTransition(this.runningJob, redeployingJobGraph, deploymentManager.dispatcher,
                dispatcherExecutor);
        // While the state is SCALING, internalRedeployment() returns false and
        // silentRedeployment() does not notify the ResourceManager.
        jobState = JobState.SCALING;
        try {
            jobHistory.add(currentTransition.to);
            // notify deployment manager
            deploymentManager.notifyRedeployingStarted(runningJob.getJobID());
            // initiate transition processing
            currentTransition.start();
            // notify deployment manager
            deploymentManager.notifyRedeployingFinished(runningJob.getJobID());
            // update internal state
            if (currentTransition.isTransitionSuccessful()) {
                // The running graph is replaced only after the transition reports success. The
                // provider is then told about the new graph.
                this.runningJob = currentTransition.to;
                this.rescaleProvider.notifyParallelismChanged(this.runningJob);
                this.jobState = JobState.STABLE;
                this.currentTransition = null;
                // notify ResourceManager that resources to allocate has changed
                try {
                    ResourceManagerGateway resourceManagerGateway =
                            (ResourceManagerGateway) deploymentManager
                            .resourceManagerGatewayRetriever.getFuture().get();
                    resourceManagerGateway.notifyResourceUsage();
                } catch (Exception e) {
                    log.warn("Could not notify ResourceManager: {}", e.getClass().getName());
                }
                return true;
            }
            else {
                jobHistory.remove(currentTransition.to);
                this.jobState = JobState.STABLE;
                this.currentTransition = null;
                return false;
            }
        } catch (Exception e) {
            // Only the exception class name is logged. The method then returns false.
            log.warn("Error: {}", e.getClass().getName());
            if (jobState == JobState.SCALING) {
                if (runningJob != currentTransition.to) {
                    jobHistory.remove(currentTransition.to);
                }
                this.jobState = JobState.STABLE;
                this.currentTransition = null;
            }
        }
        return false;
    }


    /**
     * Notifies the ResourceManager that this job is being redeployed if the job is stable,
     * then schedules the controller again.
     */
    public void silentRedeployment() {
        // The ResourceManager is notified only while the job is STABLE. Failures are logged, and
        // the controller is rescheduled in every case.
        try {
            if (jobState == JobState.STABLE) {
                ResourceManagerGateway resourceManagerGateway =
                        (ResourceManagerGateway) deploymentManager
                                .resourceManagerGatewayRetriever.getFuture().get();
                resourceManagerGateway.jobRedeploying(redeployingJobIndex);
            }

        } catch (InterruptedException | ExecutionException | IllegalStateException ise) {
            log.error(ise.getMessage());
        }
        scheduleController.schedule();
    }

    /**
     * Performs redeployment failing if resources are insufficient except the case when {@code isForced}
     * is set to true.
     *
     * @param isForced is flag indicating the need to redeploy job in any case.
     * @return true if rescaling operation is succeed
     */
    public boolean internalRedeployment(int minSlots, int maxSlots, boolean isForced) {
        // Returns false unless the job is STABLE. If isForced is set and the provider yields
        // nothing, the current graph itself is redeployed.
        boolean succeed = false;
        try {
            if (jobState != JobState.STABLE) {
                return false;
            }
            Optional<JobGraph> rescaledOpt = generateJobGraphWithLimitation(minSlots, maxSlots);
            if (!isForced && !rescaledOpt.isPresent()) {
                // in case the job is not forced for redeploying, and jobGraph has not been modified, do nothing
                log.info("Skip silent rescaling as it changes nothing.");
                return false;
            }
            JobGraph rescaled = rescaledOpt.orElse(runningJob);

            // Only the upper bound is checked here. For example, two slot sharing groups peaking
            // at parallelism 3 and 2 need 5 slots, so maxSlots = 4 rejects the graph.
            if (maxSlots >= RedeploymentUtils.calculateSlotRequirements(rescaled)) {
                log.info("Rescaled job {} needs {} slots", rescaled.getJobID(),
                        RedeploymentUtils.calculateSlotRequirements(rescaled));
                succeed = processRedeployment(rescaled);
                log.info("Job rescaled: {}", succeed);
                return succeed;
            }
            log.info("Job cannot be run on the existing resources.");
            return false;

        } catch (Exception e) {
            // Any exception lands here, and the method returns the last recorded result.
            log.info("Interrupted during rescaling wait.");
        }
        return succeed;
    }


    /**
     * Computes the slot count without changing state. If the provider fails or yields nothing, the
     * current graph is counted. A co-location group makes calculateSlotRequirements throw, and
     * that exception propagates.
     */
    int getSlotsRequiredForLimitation(int minSlots, int maxSlots) {
        JobGraph rescaledJob = runningJob;
        try {
            rescaledJob = rescaleProvider.getRescaledJob(runningJob, jobHistory, minSlots, maxSlots).orElse(runningJob);
        } catch (FlinkException exception) {
            log.warn("Exception caught during job scaling: {}", exception.getMessage());
        }

        log.info("Rescaled job {} in diapason [{}, {}]. Expected slots: {}",
                rescaledJob.getJobID(),
                minSlots, maxSlots,
                RedeploymentUtils.calculateSlotRequirements(rescaledJob));

        return RedeploymentUtils.calculateSlotRequirements(rescaledJob);
    }

    @Override
    public void run() {
        silentRedeployment();
    }

    public enum JobState {
        STABLE,
        SCALING,
        TERMINATED
    }

    // getters
    public JobGraph getRunningJob() {
        return runningJob;
    }

    public JobTransition getCurrentTransition() {
        return currentTransition;
    }

    /**
     * Returns the live list, so changes made by callers alter this job's history.
     */
    public List<JobGraph> getJobHistory() {
        return jobHistory;
    }

    public JobState getJobState() {
        return jobState;
    }
}
