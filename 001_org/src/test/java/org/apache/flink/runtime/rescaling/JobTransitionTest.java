/*
 * Drives JobTransition on a RescalingMiniCluster through a successful redeploy at a new
 * parallelism, a rollback when the target cannot restore the savepoint, single actions on a failed
 * target and on one never submitted, and the decision table with and without attempts left.
 * startedCluster gives a cluster with four slots that writes savepoints into a temporary folder.
 * runningJob submits a job and polls until it runs, so the transition starts from a job that can
 * take a savepoint.
 */
package org.apache.flink.runtime.rescaling;

import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.flink.api.common.JobID;
import org.apache.flink.api.common.JobStatus;
import org.apache.flink.configuration.CheckpointingOptions;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.configuration.RestOptions;
import org.apache.flink.runtime.executiongraph.AccessExecutionGraph;
import org.apache.flink.runtime.executiongraph.AccessExecutionJobVertex;
import org.apache.flink.runtime.jobgraph.JobGraph;
import org.apache.flink.runtime.jobgraph.JobVertex;
import org.apache.flink.runtime.jobgraph.JobType;
import org.apache.flink.runtime.jobgraph.SavepointRestoreSettings;
import org.apache.flink.runtime.rescaling.JobTransition.Decision;
import org.apache.flink.runtime.rescaling.JobTransition.State;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.apache.flink.runtime.rescaling.RescalingMiniCluster.endlessJob;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * J1 of 001_org: a running job is stopped with a savepoint and its rescaled copy runs from it.
 * Host: a MiniCluster in-process whose dispatcher is handed to the transition.
 */
class JobTransitionTest {

    @Test
    void redeploysRunningJobAtNewParallelismFromSavepoint(@TempDir Path savepoints) throws Exception {
        try (RescalingMiniCluster cluster = startedCluster(savepoints)) {
            JobGraph from = runningJob(cluster);
            // The target is a copy of the running graph with its non-source vertices at
            // parallelism 2.
            JobGraph to = RedeploymentUtils.modifyParallelismForJobGraph(from, 2, cluster.blobServer);
            RescalingMiniCluster.ExposedDispatcher dispatcher = cluster.dispatcher.get();

            // start() runs the whole transition through the dispatcher and its main-thread
            // executor, and returns true only when the rescaled job ends up running.
            assertTrue(new JobTransition(from, to, dispatcher, dispatcher.mainThreadExecutor()).start());

            // Stopping with a savepoint leaves the original job FINISHED, not CANCELED.
            assertEquals(JobStatus.FINISHED, cluster.getJobStatus(from.getJobID()).get());
            assertEquals(JobStatus.RUNNING, cluster.getJobStatus(to.getJobID()).get());
            assertEquals(JobType.STREAMING, to.getJobType());
            AccessExecutionGraph rescaled = cluster.getArchivedExecutionGraph(to.getJobID()).get();
            for (AccessExecutionJobVertex vertex : rescaled.getAllVertices().values()) {
                // The source vertex keeps the parallelism of 1 that fromSequence was given; the
                // map and its chained sink take 2.
                assertEquals(vertex.getName().startsWith("Source") ? 1 : 2, vertex.getParallelism());
            }
            String savepoint = to.getSavepointRestoreSettings().getRestorePath();
            // The restore path is a file URI naming a savepoint directory, and the next line
            // checks that the rescaled job actually restored from it.
            assertTrue(Files.isDirectory(Path.of(java.net.URI.create(savepoint))));
            assertEquals(savepoint, rescaled.getCheckpointStatsSnapshot().getLatestRestoredCheckpoint().getExternalPath());
        }
    }

    @Test
    void targetThatCannotRestoreRollsOriginalGraphBackFromSavepoint(@TempDir Path savepoints) throws Exception {
        try (RescalingMiniCluster cluster = startedCluster(savepoints)) {
            JobGraph from = runningJob(cluster);
            // The id is captured before the transition because the rollback resubmits the same
            // graph object under a new JobID, after which from.getJobID() names the restored job.
            JobID stopped = from.getJobID();
            // its source is chained to a map, so the savepoint's source state has no operator to go to
            JobGraph to = endlessJob(2, 5);
            RescalingMiniCluster.ExposedDispatcher dispatcher = cluster.dispatcher.get();

            // The transition reports false once the target fails, even though the rollback brings
            // the job back.
            assertFalse(new JobTransition(from, to, dispatcher, dispatcher.mainThreadExecutor()).start());

            assertEquals(JobStatus.FINISHED, cluster.getJobStatus(stopped).get());
            assertEquals(JobStatus.FAILED, cluster.getJobStatus(to.getJobID()).get());
            JobStatus status;
            // The resubmitted original may still be starting up, so the loop polls every 100 ms
            // until it leaves INITIALIZING and CREATED.
            while ((status = cluster.getJobStatus(from.getJobID()).get()) == JobStatus.INITIALIZING || status == JobStatus.CREATED) {
                Thread.sleep(100);
            }
            assertEquals(JobStatus.RUNNING, status);
            AccessExecutionGraph restored = cluster.getArchivedExecutionGraph(from.getJobID()).get();
            for (JobVertex vertex : from.getVertices()) {
                assertEquals(vertex.getParallelism(), restored.getJobVertex(vertex.getID()).getParallelism());
            }
            // The rolled-back job restores from the same savepoint that the failed target was
            // given.
            assertEquals(to.getSavepointRestoreSettings().getRestorePath(),
                    restored.getCheckpointStatsSnapshot().getLatestRestoredCheckpoint().getExternalPath());
        }
    }

    @Test
    void watchReportsFailedRescaledJobAndRollbackTakesUnknownOneAsStopped(@TempDir Path savepoints) throws Exception {
        try (RescalingMiniCluster cluster = startedCluster(savepoints)) {
            RescalingMiniCluster.ExposedDispatcher dispatcher = cluster.dispatcher.get();
            JobGraph failed = endlessJob(1, 0);
            // The restore path names a savepoint that does not exist, so the job fails, and
            // requestJobResult waits until that terminal state.
            failed.setSavepointRestoreSettings(SavepointRestoreSettings.forPath(savepoints.resolve("none").toUri().toString()));
            cluster.submitJob(failed).get();
            cluster.requestJobResult(failed.getJobID()).get();
            JobGraph from = endlessJob(1, 0);

            JobTransition watched = new JobTransition(from, failed, dispatcher, dispatcher.mainThreadExecutor());
            assertFalse(watched.performAction(Decision.WATCH_REDEPLOYED).isSuccessful());
            JobTransition unknown = new JobTransition(from, endlessJob(1, 0), dispatcher, dispatcher.mainThreadExecutor());
            // The target here was never submitted, yet ROLLBACK still succeeds, treating the
            // unknown job as already stopped.
            assertTrue(unknown.performAction(Decision.ROLLBACK).isSuccessful());
        }
    }

    @Test
    void failedAttemptsTurnStopIntoCancelAndRedeployIntoRollback() {
        JobGraph job = endlessJob(1, 0);
        // Only decideNextAction is exercised here, so no dispatcher or executor is needed.
        JobTransition patient = new JobTransition(job, job, null, null);
        assertEquals(Decision.STOP_DEFAULT, patient.decideNextAction(State.DEFAULT_RUNNING));
        assertEquals(Decision.RUN_REDEPLOYED, patient.decideNextAction(State.DEFAULT_STOPPED));
        assertEquals(Decision.ROLLBACK, patient.decideNextAction(State.REDEPLOYED_FAILED));
        assertEquals(Decision.FINISH_TRANSITION, patient.decideNextAction(State.DEFAULT_RESTORED));

        // Passing 0 in the extra argument turns stopping into cancelling and a redeploy into a
        // rollback, and the transition counts as unsuccessful.
        JobTransition exhausted = new JobTransition(job, job, null, 0, null);
        assertEquals(Decision.CANCEL_TRANSITION, exhausted.decideNextAction(State.DEFAULT_RUNNING));
        assertEquals(Decision.ROLLBACK, exhausted.decideNextAction(State.DEFAULT_STOPPED));
        assertFalse(exhausted.isTransitionSuccessful());
    }

    private static RescalingMiniCluster startedCluster(Path savepoints) throws Exception {
        Configuration config = new Configuration();
        // Port 0 binds the REST endpoint to a free port, so several clusters can run one after
        // another.
        config.set(RestOptions.BIND_PORT, "0");
        // Savepoints go into the test's temporary folder, where the directory check above looks
        // for them.
        config.set(CheckpointingOptions.SAVEPOINT_DIRECTORY, savepoints.toUri().toString());
        RescalingMiniCluster cluster = new RescalingMiniCluster(config, 4);
        cluster.start();
        return cluster;
    }

    private static JobGraph runningJob(RescalingMiniCluster cluster) throws Exception {
        JobGraph job = endlessJob(1, 0);
        cluster.submitJob(job).get();
        // Polls every 100 ms until the job reports RUNNING.
        while (cluster.getJobStatus(job.getJobID()).get() != JobStatus.RUNNING) {
            Thread.sleep(100);
        }
        return job;
    }
}
