package org.apache.flink.kubernetes.availability;

import org.apache.flink.configuration.ConfigOption;

import static org.apache.flink.configuration.ConfigOptions.key;

/**
 * Options of the Kubernetes node bookkeeping: which cluster-information provider is loaded, and the
 * ConfigMap in which the clusters of a namespace record their reservations.
 */
public class AvailabilityOptions {

    public static final ConfigOption<String> KUBERNETES_CLUSTER_INFORMATION_NAME =
            key("kubernetes.cluster-information.provider")
                    .stringType()
                    .defaultValue("DummyClusterInformationProvider")
                    .withDescription("Identifier of the ClusterInformationProvider (ServiceLoader) that lists nodes and their resources.");

    public static final ConfigOption<String> RESOURCE_RESERVATION_CONFIGMAP_NAME =
            key("kubernetes.resource-reservation.configmap")
                    .stringType()
                    .defaultValue("flink-resource-reservations")
                    .withDescription("ConfigMap shared by the clusters of a namespace that holds each cluster's reservations per node.");
}
