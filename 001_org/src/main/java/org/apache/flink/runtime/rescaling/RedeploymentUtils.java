/*
 * Static helpers for rescaling job graphs: counting the slots a graph needs, deep-copying a graph
 * under a new job id, and building copies with changed parallelism. The modify methods call
 * copyJobGraph, which relies on createCopySerializable and, for each user jar, on the BlobServer.
 * They then read the original's ExecutionConfig through getJobExecutionConfig, change its default
 * parallelism and set it on the copy before changing vertex parallelism. The slot counts treat
 * each slot sharing group as needing as many slots as its most parallel vertex. LOG is the only
 * field, so calls share no state.
 */
package org.apache.flink.runtime.rescaling;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.flink.api.common.ExecutionConfig;
import org.apache.flink.api.common.JobID;
import org.apache.flink.api.common.cache.DistributedCache;
import org.apache.flink.configuration.RedeploymentOptions;
import org.apache.flink.core.fs.Path;
import org.apache.flink.runtime.blob.BlobServer;
import org.apache.flink.runtime.blob.PermanentBlobKey;
import org.apache.flink.runtime.jobgraph.JobGraph;
import org.apache.flink.runtime.jobgraph.JobVertex;
import org.apache.flink.runtime.jobgraph.JobVertexID;
import org.apache.flink.runtime.jobmanager.scheduler.SlotSharingGroup;
import org.apache.flink.util.FlinkException;
import org.apache.flink.util.FlinkRuntimeException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Container for auxiliary functions.
 */
public class RedeploymentUtils {

    private static final Logger LOG = LoggerFactory.getLogger(RedeploymentUtils.class);

    /**
     * Sums, over slot sharing groups, the highest parallelism of any vertex in each group.
     * Example: group A holds vertices with parallelism 2 and 4 and group B holds one vertex with
     * 3, so A needs 4, B needs 3 and the result is 7. A graph with no vertices gives 0.
     */
    public static Integer calculateSlotRequirements(JobGraph jobGraph) throws FlinkRuntimeException {
        Map<String, Integer> slotGroups = new HashMap<>();

        for (JobVertex vert: jobGraph.getVerticesSortedTopologicallyFromSources()) {
            SlotSharingGroup slotSharingGroup = vert.getSlotSharingGroup();
            String slotSharingGroupId = slotSharingGroup.getSlotSharingGroupId().toString();

            // The first vertex of a group sets its value, and later vertices can only raise it.
            if (slotGroups.containsKey(slotSharingGroupId)) {
                slotGroups.computeIfPresent(slotSharingGroupId,
                        (k, old) -> Math.max(old, vert.getParallelism()));
            }
            else {
                slotGroups.put(slotSharingGroupId, vert.getParallelism());
            }

            // The check runs after the vertex has been counted, so the first vertex with a
            // co-location group aborts the whole count with an exception instead of being skipped.
            if (vert.getCoLocationGroup() != null) {
                throw new FlinkRuntimeException(
                        "CoLocationGroup for vertex is not supported in Deployment Manager."
                );
            }
        }

        return slotGroups
                .values()
                .stream()
                .reduce(0, Integer::sum);
    }

    /**
     * Counts the distinct string forms of the vertices' slot sharing groups, one slot per group
     * whatever the parallelism; vertices spread over three groups give 3.
     */
    public static Integer calculateMinimalSlotRequirements(JobGraph jobGraph) {
        Set<String> slotSharingGroups = new HashSet<>();
        for (JobVertex jv: jobGraph.getVerticesSortedTopologicallyFromSources()) {
            slotSharingGroups.add(jv.getSlotSharingGroup().toString());
        }

        return slotSharingGroups.size();
    }

    /**
     * Works like the single-argument version, but takes each vertex's parallelism from the map,
     * using 1 for a vertex the map lacks. With {v1: 4} and v1 and v2 in one group, that group
     * needs max(4, 1) = 4.
     */
    public static Integer calculateSlotRequirements(JobGraph jobGraph, HashMap<JobVertexID, Integer> parallelism) throws FlinkRuntimeException {
        Map<String, Integer> slotGroups = new HashMap<>();

        for (JobVertex vert: jobGraph.getVerticesSortedTopologicallyFromSources()) {
            SlotSharingGroup slotSharingGroup = vert.getSlotSharingGroup();
            String slotSharingGroupId = slotSharingGroup.getSlotSharingGroupId().toString();

            if (slotGroups.containsKey(slotSharingGroupId)) {
                slotGroups.computeIfPresent(slotSharingGroupId,
                        (k, old) -> Math.max(old, parallelism.getOrDefault(vert.getID(), 1)));
            }
            else {
                slotGroups.put(slotSharingGroupId, parallelism.getOrDefault(vert.getID(), 1));
            }

            if (vert.getCoLocationGroup() != null) {
                throw new FlinkRuntimeException(
                        "CoLocationGroup for vertex is not supported in Rescale Manager."
                );
            }
        }

        return slotGroups
                .values()
                .stream()
                .reduce(0, Integer::sum);
    }

    /**
     * Constructs a deep copy of original Serializable using serialization technique.
     */
    public static <T extends Serializable> T createCopySerializable(T original) throws IOException {
        // A null original is rejected with IllegalArgumentException before any stream is opened.
        if (original == null) {
            throw new IllegalArgumentException();
        }

        // Write the object out to a byte array
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(original);
        // Closing oos flushes its buffered data into baos; reading the bytes before this could see
        // an incomplete stream.
        oos.close();
        baos.close();
        // Make an input stream from the byte array and read
        // a copy of the object back in.
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        try(ObjectInputStream ois = new ObjectInputStream(bais)) {
            return (T) ois.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
    }

    /**
     * Only the FULL and SCALABLE strategies allow rescaling; any other value, including null,
     * gives false.
     */
    public static boolean canBeScaled(RedeploymentOptions.ManagementStrategy strategy) {
        return strategy == RedeploymentOptions.ManagementStrategy.FULL
                || strategy == RedeploymentOptions.ManagementStrategy.SCALABLE;
    }

    /**
     * Builds a new JobGraph from a serialized copy of orig and carries over checkpoint settings,
     * configuration, job type, vertices, user artifacts, classpaths and jars, so vertex changes on
     * the result do not reach orig's vertices.
     */
    public static JobGraph copyJobGraph(JobGraph orig, BlobServer blobServer) throws IOException {
        JobGraph copied = RedeploymentUtils.createCopySerializable(orig);

        // creation of new JobGraph with copied metadata
        boolean isZeroJobID = orig.getJobID().equals(new JobID(0L, 0L));
        // When orig's id equals the JobID built from two zero longs, that id is kept and blob keys
        // are reused as they are; otherwise a fresh id is generated.
        JobID newJobID = isZeroJobID ? orig.getJobID() : JobID.generate();
        JobGraph rescaled = new JobGraph(newJobID, copied.getName());

        // copying settings
        rescaled.setSnapshotSettings(copied.getCheckpointingSettings());
        rescaled.setJobConfiguration(copied.getJobConfiguration());
        rescaled.setJobType(copied.getJobType());
        for (JobVertex vertex: copied.getVertices()) {
            rescaled.addVertex(vertex);
        }
        for (Map.Entry<String, DistributedCache.DistributedCacheEntry> artifact: copied.getUserArtifacts().entrySet()) {
            rescaled.addUserArtifact(artifact.getKey(), artifact.getValue());
        }
        // Writes the artifacts added above into the job configuration so they travel with it.
        rescaled.writeUserArtifactEntriesToConfiguration();
        rescaled.setClasspaths(copied.getClasspaths());
        for (Path jar: copied.getUserJars()) {
            rescaled.addJar(jar);
        }
        List<PermanentBlobKey> blobKeys = copied.getUserJarBlobKeys();
        for (PermanentBlobKey blobKey: blobKeys) {
            PermanentBlobKey copiedFileBlobKey;
            if (isZeroJobID) {
                copiedFileBlobKey = blobKey;
            }
            else {
                // With a new id, each jar blob is read from the blob server under the copied
                // graph's id and stored again permanently under the new id, which yields a new
                // key; try-with-resources closes the input stream.
                try (InputStream jar = new FileInputStream(blobServer.getFile(copied.getJobID(), blobKey))) {
                    copiedFileBlobKey = blobServer.putPermanent(rescaled.getJobID(), jar);
                }
            }

            rescaled.addUserJarBlobKey(copiedFileBlobKey);
        }
        return rescaled;
    }

    /**
     * Sets every non-input vertex of a copy to targetParallelism and clears its max parallelism to
     * -1, while input vertices keep theirs. With a target of 4, a source at 2 stays at 2 and a map
     * at 8 becomes 4. The copy's default parallelism is also set to the target.
     */
    public static JobGraph modifyParallelismForJobGraph(JobGraph original, int targetParallelism, BlobServer blobServer)
            throws FlinkException
    {
        try {
            // copying into rescaled
            JobGraph rescaled = copyJobGraph(original, blobServer);

            // copying jobExecutionConfig into rescaled
            ExecutionConfig executionConfig = getJobExecutionConfig(original);
            // The config comes from deserializing the original's stored config, and it is changed
            // and set only on the copy, so the original graph keeps its own serialized config.
            executionConfig.setParallelism(targetParallelism);
            rescaled.setExecutionConfig(executionConfig);

            // traversing vertices to set parallelism of non-input vertices
            for (JobVertex vertex: rescaled.getVerticesSortedTopologicallyFromSources())  {
                if (!vertex.isInputVertex()) {
                    vertex.setParallelism(targetParallelism);
                    vertex.setMaxParallelism(-1);
                }
            }

            return rescaled;

        } catch (IOException ioe) {
            // An IOException from copying is wrapped in a FlinkException and attached to it as
            // suppressed.
            final FlinkException retrow = new FlinkException("Cannot serialize ExecutionConfig of jobGraph.");
            retrow.addSuppressed(ioe);
            throw retrow;
        }
    }

    /**
     * Returns empty without copying when the map is empty. Otherwise each vertex with a positive
     * entry gets that value, the others keep theirs, and the default parallelism becomes the
     * largest positive entry. Example: {a: 3, b: 5, c: 0} sets a to 3 and b to 5, leaves c as it
     * is and makes the default 5.
     */
    public static Optional<JobGraph> modifyParallelismForJobGraph(
            JobGraph original,
            Map<JobVertexID, Integer> vertexParallelism,
            BlobServer blobServer)
            throws FlinkException
    {
        if (vertexParallelism.isEmpty()) {
            return Optional.empty();
        }
        try {
            // copying into rescaled
            JobGraph rescaled = copyJobGraph(original, blobServer);
            LOG.debug("creating rescaled jobGraph with id " + rescaled.getJobID());

            // copying jobExecutionConfig into rescaled
            ExecutionConfig executionConfig = getJobExecutionConfig(original);
            Optional<Integer> maxNewParallelism = vertexParallelism
                    .values()
                    .stream()
                    .filter(p -> p > 0)
                    .max(Integer::compareTo);
            // With no positive entry, the config keeps the original's default parallelism.
            maxNewParallelism.ifPresent(executionConfig::setParallelism);
            rescaled.setExecutionConfig(executionConfig);

            // traversing vertices and set specific parallelism
            for (JobVertex vertex: rescaled.getVerticesSortedTopologicallyFromSources())  {
                int targetParallelism = vertexParallelism.get(vertex.getID());
                if (targetParallelism <= 0) {
                    continue;
                }
                // A vertex already at its target is left untouched.
                if (targetParallelism != vertex.getParallelism()) {
                    vertex.setParallelism(targetParallelism);
                    vertex.setMaxParallelism(vertex.getMaxParallelism());
                }
            }

            return Optional.of(rescaled);

        } catch (IOException ioe) {
            final FlinkException rethrow = new FlinkException("Cannot serialize ExecutionConfig of jobGraph.");
            rethrow.addSuppressed(ioe);
            throw rethrow;
        }
    }

    /**
     * Same as the per-vertex variant: the default parallelism becomes the largest positive value,
     * or stays unchanged if there is none. For example, {a: -1, b: 0} keeps the default, and both
     * vertices keep their parallelism.
     */
    public static Optional<JobGraph> modifyParallelismForJobGraphIgnoringOperators(
            JobGraph original,
            Map<JobVertexID, Integer> vertexParallelism,
            BlobServer blobServer)
            throws FlinkException
    {
        if (vertexParallelism.isEmpty()) {
            return Optional.empty();
        }
        try {
            // copying into rescaled
            JobGraph rescaled = copyJobGraph(original, blobServer);

            // Logs at info level, while the per-vertex variant uses debug.
            LOG.info("creating rescaled jobGraph with id " + rescaled.getJobID());

            // copying jobExecutionConfig into rescaled
            ExecutionConfig executionConfig = getJobExecutionConfig(original);

            Optional<Integer> maxNewParallelism = vertexParallelism
                    .values()
                    .stream()
                    .filter(p -> p > 0)
                    .max(Integer::compareTo);
            maxNewParallelism.ifPresent(executionConfig::setParallelism);
            rescaled.setExecutionConfig(executionConfig);

            // traversing vertices and set specific parallelism
            for (JobVertex vertex: rescaled.getVerticesSortedTopologicallyFromSources())  {
                int targetParallelism = vertexParallelism.get(vertex.getID());
                if (targetParallelism <= 0) {
                    continue;
                }
                if (targetParallelism != vertex.getParallelism()) {
                    vertex.setParallelism(targetParallelism);
                    vertex.setMaxParallelism(vertex.getMaxParallelism());
                }
            }

            return Optional.of(rescaled);

        } catch (IOException ioe) {
            final FlinkException rethrow = new FlinkException("Cannot serialize ExecutionConfig of jobGraph.");
            rethrow.addSuppressed(ioe);
            throw rethrow;
        }
    }

    /**
     * Retrieves {@link ExecutionConfig} stored in {@link JobGraph}.
     *
     * @return ExecutionConfig object stored within jobGraph
     *
     * @throws FlinkException if ExecutionConfig can't be deserialized
     */
    public static ExecutionConfig getJobExecutionConfig(JobGraph jobGraph) throws FlinkException {
        // The thread's context class loader resolves classes inside the serialized config; any
        // failure to read or resolve them is wrapped in a FlinkException that keeps the cause.
        try {
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            return jobGraph.getSerializedExecutionConfig().deserializeValue(classLoader);
        } catch (IOException | ClassNotFoundException e) {
            throw new FlinkException("JobExecutionConfig cannot be deserialized", e);
        }
    }
}
