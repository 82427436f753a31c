/*
 * Default provider that lists nodes through the Kubernetes client and reports each node's
 * allocatable CPU and memory. getAvailableNodes supplies the node list that
 * getClusterResourcesInfo turns into a map keyed by node name.
 */
package org.apache.flink.kubernetes.availability;

import io.fabric8.kubernetes.api.model.Node;
import io.fabric8.kubernetes.api.model.Quantity;
import io.fabric8.kubernetes.client.NamespacedKubernetesClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.kubernetes.utils.KubernetesResourceSpec;

public class DummyClusterInformationProvider implements ClusterInformationProvider {

	private static final String IDENTIFIER = "DummyClusterInformationProvider";

	@Override
	public List<Node> getAvailableNodes(NamespacedKubernetesClient client, String namespace) {
		// Returns every listed node without filtering by status or schedulability.
		return client.inNamespace(namespace).nodes().list().getItems();
	}

	@Override
	public Map<String, KubernetesResourceSpec> getClusterResourcesInfo(NamespacedKubernetesClient client, String namespace, List<Node> nodeDescList) {
		// Init the map of each node and its available capacity
		Map<String, Map<String, Quantity>> capacity = nodeDescList
			.stream()
			.map(n -> Tuple2.of(n.getMetadata().getName(), n.getStatus().getAllocatable()))
			.collect(Collectors.toMap(n -> n.f0, n -> n.f1));

		Map<String, KubernetesResourceSpec> nodeResourceInfo = new HashMap<>();

		capacity.forEach((nodeName, nodeMetrics) -> {
			// Quantity suffixes are resolved to plain numbers: cpu "500m" gives 0.5 and memory
			// "1Gi" gives 1073741824 bytes.
			nodeResourceInfo.put(nodeName, new KubernetesResourceSpec(
				Quantity.getAmountInBytes(nodeMetrics.get("cpu")).doubleValue(),
				Quantity.getAmountInBytes(nodeMetrics.get("memory"))
			));
		});

		return nodeResourceInfo;
	}

	@Override
	public String getIdentifier() {
		return IDENTIFIER;
	}
}
