/*
 * Keeps a shared Kubernetes ConfigMap as a ledger of the CPU and memory that each cluster has
 * reserved on each node, so a node's limit can be checked against what every cluster already holds
 * there. Construction makes sure the ConfigMap exists. Each reserve or release call goes through
 * the kube client's checkAndUpdateConfigMap, whose callback parses the map's data into
 * occupiedResources, changes that map, and rewrites the whole data set from it. The reserve
 * callback returns an empty Optional when the limit would be exceeded, and the Boolean from the
 * client's future is handed back to the caller.
 */
package org.apache.flink.kubernetes.availability;

import org.apache.flink.kubernetes.shaded.io.fabric8.kubernetes.api.model.ConfigMapBuilder;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

import org.apache.flink.annotation.VisibleForTesting;
import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.kubernetes.configuration.KubernetesConfigOptions;
import org.apache.flink.kubernetes.kubeclient.FlinkKubeClient;
import org.apache.flink.kubernetes.kubeclient.resources.KubernetesConfigMap;
import org.apache.flink.kubernetes.utils.KubernetesResourceSpec;
import org.apache.flink.util.Preconditions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NotThreadSafe
public class ResourceReservationProvider {
    private final String clusterId;
    private final FlinkKubeClient kubeClient;
    private final String resourceConfigMapName;
    private final Logger log;
    /**
     * Null until the first callback runs, then replaced by a freshly parsed map on every reserve
     * or release, so it only reflects the last checked state.
     */
    private Map<ClusterAndNode, KubernetesResourceSpec> occupiedResources;

    /**
     * A missing cluster id fails here with a NullPointerException, and the ConfigMap is looked up
     * and, if absent, created before the constructor returns.
     */
    public ResourceReservationProvider(Configuration flinkConfig, FlinkKubeClient kubeClient) {
        this.log = LoggerFactory.getLogger(this.getClass());
        this.clusterId = Preconditions.checkNotNull(flinkConfig.getString(KubernetesConfigOptions.CLUSTER_ID));
        this.resourceConfigMapName = flinkConfig.getString(AvailabilityOptions.RESOURCE_RESERVATION_CONFIGMAP_NAME);
        this.kubeClient = kubeClient;
        this.createResourceConfigMapIfNotExists();
    }

    private void createResourceConfigMapIfNotExists() {
        // A failed create is only logged, so construction does not fail for that reason.
        if (!this.kubeClient.getConfigMap(this.resourceConfigMapName).isPresent()) {
            KubernetesConfigMap resourceConfigMap = this.getKubernetesConfigMap();
            try {
                this.kubeClient.createConfigMap(resourceConfigMap).get();
            } catch (Exception e) {
                this.log.error("Couldn't create ConfigMap {} because of {}", this.resourceConfigMapName, e.getMessage());
            }
        }

    }

    private KubernetesConfigMap getKubernetesConfigMap() {
        return new KubernetesConfigMap((new ConfigMapBuilder()).withNewMetadata().withName(this.resourceConfigMapName).endMetadata().build());
    }

    /**
     * The limit is checked twice: first against the request alone, with no round trip, then inside
     * the callback against the sum already held on the node. A null limit throws before the try
     * block; any failure inside it yields false.
     */
    public boolean tryOccupyResources(String nodeName, KubernetesResourceSpec requiredResources, KubernetesResourceSpec nodeResourcesLimit) {
        Preconditions.checkNotNull(requiredResources, "required resources is null");
        if (!nodeResourcesLimit.suitableFor(requiredResources)) {
            this.log.info("Couldn't occupy requiredResources {} on node {} because they exceed nodeResourcesLimit {}", requiredResources, nodeName, nodeResourcesLimit);
            return false;
        } else {
            try {
                return this.kubeClient.checkAndUpdateConfigMap(this.resourceConfigMapName, (configMap) -> {
                    return this.checkAndReserveResources(configMap, nodeName, requiredResources, nodeResourcesLimit);
                }).get();
            } catch (Exception e) {
                this.log.error("Couldn't check and update ConfigMap {} because of {}", this.resourceConfigMapName, e.getMessage());
                return false;
            }
        }
    }

    public boolean tryReleaseAllResources() {
        // The huge release amount never reaches zero, so the loop below runs over every entry of
        // this cluster and zeroes it; the true flag keeps that unavoidable leftover from being
        // logged as an error.
        return this.tryReleaseResourcesInternal(new KubernetesResourceSpec(Double.MAX_VALUE, BigDecimal.valueOf(Long.MAX_VALUE)), true);
    }

    public boolean tryReleaseResources(KubernetesResourceSpec releasedResources) {
        // The loop below relies on subtract changing the passed spec in place, so the caller's
        // object is decremented by what was actually released.
        return this.tryReleaseResourcesInternal(releasedResources, false);
    }

    private boolean tryReleaseResourcesInternal(KubernetesResourceSpec releasedResources, boolean releaseAllResources) {
        Preconditions.checkNotNull(releasedResources, "released resources is null");
        this.log.info("trying to release resources {}", releasedResources);

        try {
            return this.kubeClient.checkAndUpdateConfigMap(this.resourceConfigMapName, (configMap) -> {
                return this.checkAndReleaseResources(configMap, releasedResources, releaseAllResources);
            }).get();
        } catch (Exception e) {
            this.log.error("Couldn't check and update ConfigMap {} because of {}", this.resourceConfigMapName, e.getMessage());
            return false;
        }
    }

    /**
     * Example: on one node cluster A holds 1.5 CPU and cluster B holds 2, and 1 more is asked for;
     * the merged sum of 4.5 CPU is what gets tested against the node limit, and an unsuitable
     * result leaves the ConfigMap unchanged.
     */
    private Optional<KubernetesConfigMap> checkAndReserveResources(KubernetesConfigMap originalConfigMap, String nodeName, KubernetesResourceSpec requiredResources, KubernetesResourceSpec nodeResourcesLimit) {
        ClusterAndNode clusterAndNode = new ClusterAndNode(this.clusterId, nodeName);
        this.occupiedResources = this.getOccupiedResourcesFromConfigMap(originalConfigMap);
        if (!this.occupiedResources.isEmpty()) {
            this.log.info("Already occupied resources:");
        }

        Iterator<Map.Entry<ClusterAndNode, KubernetesResourceSpec>> resourceIterator = this.occupiedResources.entrySet().iterator();

        while(resourceIterator.hasNext()) {
            Map.Entry<ClusterAndNode, KubernetesResourceSpec> resource = resourceIterator.next();
            this.log.info("ClusterAndNode = {} , KubernetesResourceSpec = {}", resource.getKey(), resource.getValue());
        }

        // Filters by node name only, so reservations from every cluster on that node count toward
        // its limit.
        KubernetesResourceSpec occupiedResourceSpecByNode = this.getOccupiedResourceSpecByNode(nodeName);
        this.log.info("Already occupied resources for node {} = {}", nodeName, occupiedResourceSpecByNode);
        // The copy matters because the sum may be the shared ZERO constant, which merge would
        // otherwise change.
        KubernetesResourceSpec merged = occupiedResourceSpecByNode.copy().merge(requiredResources);
        if (!nodeResourcesLimit.suitableFor(merged)) {
            this.log.info("Couldn't occupy requiredResources {} on node {} because the overall occupied resource sum {} will exceed nodeResourcesLimit {}", requiredResources, nodeName, merged, nodeResourcesLimit);
            return Optional.empty();
        } else {
            // Only this cluster's entry for the node grows; the request is copied so later
            // in-place changes to the stored entry never reach the caller's spec.
            this.occupiedResources.merge(clusterAndNode, requiredResources.copy(), KubernetesResourceSpec::merge);
            return this.getConfigMapFromOccupiedResources(originalConfigMap);
        }
    }

    /**
     * Takes from each of this cluster's nodes the smaller of what it holds and what is still to
     * release. Example: node1 holds (2 CPU, 1024) and node2 (1, 512), release (2.5, 1024); if
     * node1 comes first it drops to zero, leaving (0.5, 0), then node2 becomes (0.5, 512) and the
     * loop stops. Set order decides which node gives up resources first.
     */
    private Optional<KubernetesConfigMap> checkAndReleaseResources(KubernetesConfigMap originalConfigMap, KubernetesResourceSpec releasedResources, boolean releaseAllResources) {
        this.occupiedResources = this.getOccupiedResourcesFromConfigMap(originalConfigMap);
        // Keys are copied into a separate set so entries can be removed from occupiedResources
        // while looping without breaking the iteration.
        Set<ClusterAndNode> clusterAndNodes = this.occupiedResources.keySet().stream().filter((clAndNode) -> {
            return clAndNode.getClusterId().equals(this.clusterId);
        }).collect(Collectors.toSet());
        Iterator<ClusterAndNode> clusterAndNodeIterator = clusterAndNodes.iterator();

        while(clusterAndNodeIterator.hasNext()) {
            ClusterAndNode clusterAndNode = clusterAndNodeIterator.next();
            KubernetesResourceSpec occupiedResourcesForCurrentNode = this.occupiedResources.get(clusterAndNode);
            if (occupiedResourcesForCurrentNode == null) {
                this.occupiedResources.remove(clusterAndNode);
            } else {
                double minCpu = Math.min(occupiedResourcesForCurrentNode.getCpu(), releasedResources.getCpu());
                BigDecimal minMemory = occupiedResourcesForCurrentNode.getMemory().min(releasedResources.getMemory());
                occupiedResourcesForCurrentNode.subtract(new KubernetesResourceSpec(minCpu, minMemory));
                releasedResources.subtract(new KubernetesResourceSpec(minCpu, minMemory));
                // Entries that reach exactly zero are dropped so no zero keys are written back.
                if (occupiedResourcesForCurrentNode.equals(KubernetesResourceSpec.ZERO)) {
                    this.occupiedResources.remove(clusterAndNode);
                } else {
                    this.occupiedResources.put(clusterAndNode, occupiedResourcesForCurrentNode);
                }

                // Stops as soon as the whole amount has been released.
                if (releasedResources.equals(KubernetesResourceSpec.ZERO)) {
                    return this.getConfigMapFromOccupiedResources(originalConfigMap);
                }
            }
        }

        // A leftover means this cluster held less than requested; the reductions already made are
        // still written back.
        if (!releaseAllResources && !releasedResources.equals(KubernetesResourceSpec.ZERO)) {
            this.log.error("There are no reserved resources for cluster {}.But it's requested to release the following resource {}", this.clusterId, releasedResources);
        }

        return this.getConfigMapFromOccupiedResources(originalConfigMap);
    }

    // Data keys have the form <clusterId>.<nodeName>.<cpu|memory>.
    private Map<ClusterAndNode, KubernetesResourceSpec> getOccupiedResourcesFromConfigMap(KubernetesConfigMap originalConfigMap) {
        // Only keys splitting into three parts, ending in cpu or memory, with a plain unsigned
        // decimal value are kept. Since the write-back clears the data first, entries failing
        // these filters are gone after the next successful update.
        List<Tuple2<String[], String>> parsedOccupiedResources = originalConfigMap.getData().entrySet().stream().map((e) -> {
            return Tuple2.of(splitDataKey(e.getKey()), e.getValue());
        }).filter((tuple) -> {
            return tuple.f0.length == 3;
        }).filter((tuple) -> {
            return tuple.f0[2].equals("cpu") || tuple.f0[2].equals("memory");
        }).filter((tuple) -> {
            return tuple.f1.matches("\\d+(\\.\\d+)?");
        }).collect(Collectors.toList());
        Map<ClusterAndNode, KubernetesResourceSpec> occupiedResources = new HashMap<>();
        Iterator<Tuple2<String[], String>> resourceEntryIterator = parsedOccupiedResources.iterator();

        while(resourceEntryIterator.hasNext()) {
            Tuple2<String[], String> resourceEntry = resourceEntryIterator.next();
            String[] keyTokens = resourceEntry.f0;
            ClusterAndNode clusterAndNode = new ClusterAndNode(keyTokens[0], keyTokens[1]);
            KubernetesResourceSpec kubernetesResourceSpec = null;
            if (keyTokens[2].equals("cpu")) {
                // CPU and memory arrive as separate keys, each turned into a spec with the other
                // part zero; "c1.n1.cpu"="2.0" and "c1.n1.memory"="1024" merge below into (2.0,
                // 1024).
                kubernetesResourceSpec = new KubernetesResourceSpec(Double.parseDouble(resourceEntry.f1), BigDecimal.ZERO);
            } else if (keyTokens[2].equals("memory")) {
                kubernetesResourceSpec = new KubernetesResourceSpec(0.0D, BigDecimal.valueOf(Double.parseDouble(resourceEntry.f1)));
            }

            if (kubernetesResourceSpec != null) {
                occupiedResources.merge(clusterAndNode, kubernetesResourceSpec.copy(), KubernetesResourceSpec::merge);
            }
        }

        return occupiedResources;
    }

    // The node name sits between the first and the last dot and may itself contain dots.
    private static String[] splitDataKey(String key) {
        // "c1.node.a.cpu" gives ["c1", "node.a", "cpu"]; "c1.cpu" has one dot, so first equals
        // last and the single-element result is filtered out by the caller. A dot inside the
        // cluster id would shift into the node name.
        int first = key.indexOf('.');
        int last = key.lastIndexOf('.');
        if (first < 0 || first == last) {
            return new String[]{key};
        }
        return new String[]{key.substring(0, first), key.substring(first + 1, last), key.substring(last + 1)};
    }

    private Optional<KubernetesConfigMap> getConfigMapFromOccupiedResources(KubernetesConfigMap originalConfigMap) {
        // Clearing removes other clusters' keys too, but they are rewritten from
        // occupiedResources, which was parsed from this same data.
        originalConfigMap.getData().clear();
        Iterator<Map.Entry<ClusterAndNode, KubernetesResourceSpec>> resourceEntryIterator = this.occupiedResources.entrySet().iterator();

        while(resourceEntryIterator.hasNext()) {
            Map.Entry<ClusterAndNode, KubernetesResourceSpec> resourceEntry = resourceEntryIterator.next();
            ClusterAndNode clusterAndNode = resourceEntry.getKey();
            KubernetesResourceSpec resourceSpec = resourceEntry.getValue();
            String cpuDataKey = clusterAndNode.getClusterId() + "." + clusterAndNode.getNodeName() + ".cpu";
            String memoryDataKey = clusterAndNode.getClusterId() + "." + clusterAndNode.getNodeName() + ".memory";
            originalConfigMap.getData().put(cpuDataKey, String.valueOf(resourceSpec.getCpu()));
            // Memory is written as a whole number, dropping any fraction, while CPU uses the
            // double's string form such as "2.0".
            originalConfigMap.getData().put(memoryDataKey, String.valueOf(resourceSpec.getMemory().longValue()));
        }

        return Optional.of(originalConfigMap);
    }

    private KubernetesResourceSpec getOccupiedResourceSpecByNode(String nodeName) {
        // Values are copied so the merges in reduce do not change stored entries; a node with no
        // entries gives ZERO.
        Optional<KubernetesResourceSpec> sumResourceSpec = this.occupiedResources.entrySet().stream().filter((e) -> {
            return e.getKey().getNodeName().equals(nodeName);
        }).map((e) -> {
            return e.getValue().copy();
        }).reduce(KubernetesResourceSpec::merge);
        return sumResourceSpec.orElse(KubernetesResourceSpec.ZERO);
    }

    @Nullable
    @VisibleForTesting
    Map<ClusterAndNode, KubernetesResourceSpec> getLastCheckedOccupiedResource() {
        // Returns the live map, or null if no callback has run yet.
        return this.occupiedResources;
    }

    /**
     * Value equality on both fields lets HashMap.merge combine the separate cpu and memory entries
     * of the same cluster and node into one spec.
     */
    public static class ClusterAndNode {
        private final String clusterId;
        private final String nodeName;

        public ClusterAndNode(String clusterId, String nodeName) {
            this.clusterId = Preconditions.checkNotNull(clusterId);
            this.nodeName = Preconditions.checkNotNull(nodeName);
        }

        public String getClusterId() {
            return this.clusterId;
        }

        public String getNodeName() {
            return this.nodeName;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            } else if (o != null && this.getClass() == o.getClass()) {
                ClusterAndNode that = (ClusterAndNode)o;
                return this.clusterId.equals(that.clusterId) && this.nodeName.equals(that.nodeName);
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            return Objects.hash(this.clusterId, this.nodeName);
        }

        @Override
        public String toString() {
            return "ClusterAndNode{clusterId='" + this.clusterId + '\'' + ", nodeName='" + this.nodeName + '\'' + '}';
        }
    }
}
