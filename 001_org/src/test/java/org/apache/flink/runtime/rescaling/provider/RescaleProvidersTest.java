/*
 * Checks the no-rescaling and ladder providers and the parallelism rewriting of RedeploymentUtils
 * against an in-process BlobServer over a temporary directory. jobWithJar stores a jar blob under
 * the job's ID and sets a non-default confidence level, so copies can be checked for carried
 * configuration and blobs. operatorParallelism lists vertex parallelism source first, so each
 * result reads [source, map with sink]. The blob server is shared by all tests.
 */
package org.apache.flink.runtime.rescaling.provider;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.flink.api.estimator.EstimationConfidenceLevel;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.configuration.RedeploymentOptions;
import org.apache.flink.runtime.blob.BlobServer;
import org.apache.flink.runtime.blob.PermanentBlobKey;
import org.apache.flink.runtime.blob.VoidBlobStore;
import org.apache.flink.runtime.jobgraph.JobGraph;
import org.apache.flink.runtime.jobgraph.JobType;
import org.apache.flink.runtime.jobgraph.JobVertex;
import org.apache.flink.runtime.jobgraph.JobVertexID;
import org.apache.flink.runtime.rescaling.RedeploymentUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.apache.flink.runtime.rescaling.RescalingMiniCluster.endlessJob;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * J2 of 001_org and 029_com: the no-rescaling and ladder providers copy a job graph under a new
 * JobID, its jar blobs stored under it too. Host: a BlobServer in-process.
 */
class RescaleProvidersTest {

    /**
     * Static so that the BlobServer started once in BeforeAll can use it as its storage directory.
     */
    @TempDir
    static Path storage;

    private static BlobServer blobServer;

    @BeforeAll
    static void startBlobServer() throws Exception {
        // VoidBlobStore adds no backing store; blobs live only in the local storage directory.
        blobServer = new BlobServer(new Configuration(), storage.toFile(), new VoidBlobStore());
        blobServer.start();
    }

    @AfterAll
    static void stopBlobServer() throws Exception {
        blobServer.close();
    }

    private static JobGraph jobWithJar() throws Exception {
        JobGraph job = endlessJob(1, 0);
        // HIGH differs from the LOW given to the factories, so a copy reporting HIGH carries the
        // job's own configuration.
        job.getJobConfiguration().set(RedeploymentOptions.CONFIDENCE_LEVEL, EstimationConfidenceLevel.HIGH);
        // The blob is stored under the original JobID; a copy can only read it if it is stored
        // again under the new ID.
        job.addUserJarBlobKey(blobServer.putPermanent(job.getJobID(), "user jar".getBytes(StandardCharsets.UTF_8)));
        return job;
    }

    private static List<Integer> operatorParallelism(JobGraph job) {
        List<Integer> result = new ArrayList<>();
        for (JobVertex vertex : job.getVerticesSortedTopologicallyFromSources()) {
            result.add(vertex.getParallelism());
        }
        return result;
    }

    @Test
    void noRescalingCopiesGraphAndJarsUnderNewJobId() throws Exception {
        JobGraph job = jobWithJar();
        JobGraph copy = new NoRescalingProviderFactory()
                .createInstance(blobServer, job, EstimationConfidenceLevel.LOW)
                .getRescaledJob(job, Collections.singletonList(job), -1, -1).get();

        assertNotEquals(job.getJobID(), copy.getJobID());
        assertEquals(operatorParallelism(job), operatorParallelism(copy));
        assertEquals(JobType.STREAMING, copy.getJobType());
        assertEquals(EstimationConfidenceLevel.HIGH, copy.getJobConfiguration().get(RedeploymentOptions.CONFIDENCE_LEVEL));
        PermanentBlobKey jar = copy.getUserJarBlobKeys().get(0);
        assertArrayEquals("user jar".getBytes(StandardCharsets.UTF_8),
                Files.readAllBytes(blobServer.getFile(copy.getJobID(), jar).toPath()));
    }

    @Test
    void ladderStepsThroughRungsAndBounces() throws Exception {
        JobGraph job = jobWithJar();
        // The pattern contains a space after the comma and still reads as rungs 1 and 2.
        RescaleProvider ladder = new LadderRescaleProviderFactory("1, 2")
                .createInstance(blobServer, job, EstimationConfidenceLevel.LOW);
        List<List<Integer>> rungs = new ArrayList<>();
        // Three calls give rungs 1, 2 and then 1 again: at the top the ladder turns back down
        // rather than staying.
        for (int call = 0; call < 3; call++) {
            rungs.add(operatorParallelism(ladder.getRescaledJob(job, Collections.emptyList(), -1, -1).get()));
        }
        // the source keeps its parallelism, every other vertex takes the rung
        assertEquals(List.of(List.of(1, 1), List.of(1, 2), List.of(1, 1)), rungs);
    }

    @Test
    void oneRungLadderKeepsItsRung() throws Exception {
        JobGraph job = endlessJob(1, 0);
        RescaleProvider ladder = new LadderRescaleProviderFactory("4").createInstance(blobServer, job, EstimationConfidenceLevel.LOW);
        for (int call = 0; call < 3; call++) {
            // With a single rung, every call yields 4 for the map vertex.
            assertEquals(List.of(1, 4), operatorParallelism(ladder.getRescaledJob(job, Collections.emptyList(), -1, -1).get()));
        }
    }

    @Test
    void unreadablePatternFallsBackToDefaultLadder() throws Exception {
        JobGraph job = endlessJob(1, 0);
        // "1,x" cannot be read, so the default rungs 1, 2 and 4 apply; four calls give 1, 2, 4 and
        // then 2 on the way back down.
        RescaleProvider ladder = new LadderRescaleProviderFactory("1,x").createInstance(blobServer, job, EstimationConfidenceLevel.LOW);
        List<Integer> rungs = new ArrayList<>();
        for (int call = 0; call < 4; call++) {
            rungs.add(operatorParallelism(ladder.getRescaledJob(job, Collections.emptyList(), -1, -1).get()).get(1));
        }
        assertEquals(List.of(1, 2, 4, 2), rungs);
    }

    @Test
    void perVertexParallelismKeepsNonPositiveEntriesAndIgnoresEmptyMaps() throws Exception {
        // Parallelism 3 gives vertex parallelism [1, 3] before rewriting.
        JobGraph job = endlessJob(3, 0);
        Map<JobVertexID, Integer> target = new HashMap<>();
        List<JobVertex> vertices = job.getVerticesSortedTopologicallyFromSources();
        // The source asks for 0 and the map for 5; the result [1, 5] shows a non-positive entry
        // leaves that vertex unchanged.
        target.put(vertices.get(0).getID(), 0);
        target.put(vertices.get(1).getID(), 5);

        JobGraph rescaled = RedeploymentUtils.modifyParallelismForJobGraph(job, target, blobServer).get();
        assertEquals(List.of(1, 5), operatorParallelism(rescaled));
        assertEquals(5, RedeploymentUtils.getJobExecutionConfig(rescaled).getParallelism());
        // Slots needed are 5 for vertices at 1 and 5, the largest value rather than the sum of 6.
        assertEquals(5, RedeploymentUtils.calculateSlotRequirements(rescaled));
        // An empty target map yields an empty Optional rather than an unchanged copy.
        assertFalse(RedeploymentUtils.modifyParallelismForJobGraph(job, new HashMap<>(), blobServer).isPresent());
        // With both entries now 0, the ignoring variant still returns a graph and keeps [1, 3].
        target.put(vertices.get(1).getID(), 0);
        assertEquals(List.of(1, 3), operatorParallelism(
                RedeploymentUtils.modifyParallelismForJobGraphIgnoringOperators(job, target, blobServer).get()));
        // Only FULL and SCALABLE allow rescaling; SCALABLE passes and NONE does not.
        assertTrue(RedeploymentUtils.canBeScaled(RedeploymentOptions.ManagementStrategy.SCALABLE));
        assertFalse(RedeploymentUtils.canBeScaled(RedeploymentOptions.ManagementStrategy.NONE));
    }
}
