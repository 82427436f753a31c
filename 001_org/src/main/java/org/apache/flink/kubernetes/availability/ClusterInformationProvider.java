/*
 * Contract for discovering the Kubernetes nodes available to Flink and mapping each node name to
 * its resources, with an identifier used to select one implementation.
 */
package org.apache.flink.kubernetes.availability;

import io.fabric8.kubernetes.api.model.Node;
import io.fabric8.kubernetes.client.NamespacedKubernetesClient;

import java.util.List;
import java.util.Map;

import org.apache.flink.kubernetes.utils.KubernetesResourceSpec;

public interface ClusterInformationProvider {
	List<Node> getAvailableNodes(NamespacedKubernetesClient client, String namespace);

	Map<String, KubernetesResourceSpec> getClusterResourcesInfo(NamespacedKubernetesClient client, String namespace, List<Node> nodeDescriptionList);

	/**
	 * Compared by exact string equality against the configured provider name.
	 */
	String getIdentifier();
}
