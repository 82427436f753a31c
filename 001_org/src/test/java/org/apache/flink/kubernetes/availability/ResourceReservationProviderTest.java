/*
 * Tests node listing and per-cluster reservation bookkeeping against an in-process Kubernetes CRUD
 * mock. startMock starts the mock once for the whole class, points a fabric8 client at it, and
 * writes a kubeconfig so Flink's own client reaches the same server. All tests share that server
 * and its reservation ConfigMap, and each test works on its own node name. cluster() gives one
 * ResourceReservationProvider per cluster id, and configMap() reads the stored keys back to check
 * what the providers wrote.
 */
package org.apache.flink.kubernetes.availability;

import io.fabric8.kubernetes.api.model.Node;
import io.fabric8.kubernetes.api.model.NodeBuilder;
import io.fabric8.kubernetes.api.model.Quantity;
import io.fabric8.kubernetes.client.KubernetesClientBuilder;
import io.fabric8.kubernetes.client.NamespacedKubernetesClient;
import io.fabric8.kubernetes.client.server.mock.KubernetesCrudDispatcher;
import io.fabric8.kubernetes.client.server.mock.KubernetesMockServer;
import io.fabric8.mockwebserver.Context;
import okhttp3.mockwebserver.MockWebServer;

import java.math.BigDecimal;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.flink.configuration.Configuration;
import org.apache.flink.kubernetes.configuration.KubernetesConfigOptions;
import org.apache.flink.kubernetes.kubeclient.FlinkKubeClient;
import org.apache.flink.kubernetes.kubeclient.FlinkKubeClientFactory;
import org.apache.flink.kubernetes.utils.KubernetesResourceSpec;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * J5 of 001_org: node resources and the reservations clusters keep in a shared ConfigMap. Host:
 * kubernetes-server-mock (CRUD) in-process on 127.0.0.1; Flink's client reaches it through a
 * kubeconfig naming that address.
 */
class ResourceReservationProviderTest {

    /**
     * Bytes in one gibibyte, used by spec to turn whole GiB into bytes: spec(4, 8) is 4 cores and
     * 8 * 2^30 = 8589934592 bytes.
     */
    private static final long GIB = 1L << 30;

    private static KubernetesMockServer server;
    private static NamespacedKubernetesClient client;
    private static FlinkKubeClient flinkClient;
    private static Configuration config;

    @BeforeAll
    static void startMock(@TempDir Path dir) throws Exception {
        // The CRUD dispatcher keeps whatever is created, so later reads return it; the final false
        // serves plain HTTP, matching the http URL built below.
        server = new KubernetesMockServer(new Context(), new MockWebServer(), new HashMap<>(),
                new KubernetesCrudDispatcher(Collections.emptyList()), false);
        // Port 0 lets the server choose a free port, which getPort then reads back for both
        // clients.
        server.init(InetAddress.getByName("127.0.0.1"), 0);
        String url = "http://127.0.0.1:" + server.getPort();
        client = new KubernetesClientBuilder()
                .withConfig(new io.fabric8.kubernetes.client.ConfigBuilder().withMasterUrl(url).withNamespace("default").build())
                .build().adapt(NamespacedKubernetesClient.class);
        // The kubeconfig names the same URL and the default namespace, so the reservations Flink's
        // client writes are what the fabric8 client reads in configMap().
        Path kubeConfig = Files.writeString(dir.resolve("kubeconfig"), String.join("\n",
                "apiVersion: v1", "kind: Config", "current-context: mock",
                "clusters: [{name: mock, cluster: {server: '" + url + "'}}]",
                "contexts: [{name: mock, context: {cluster: mock, namespace: default, user: mock}}]",
                "users: [{name: mock, user: {token: none}}]"));
        config = new Configuration();
        config.set(KubernetesConfigOptions.KUBE_CONFIG_FILE, kubeConfig.toString());
        config.set(KubernetesConfigOptions.CLUSTER_ID, "test");
        // The cluster id "test" here is only a base; cluster() overrides it for each provider.
        flinkClient = FlinkKubeClientFactory.getInstance().fromConfiguration(config, "test");
    }

    @AfterAll
    static void stopMock() {
        // Closes the clients before destroying the server they talk to.
        flinkClient.close();
        client.close();
        server.destroy();
    }

    private static ResourceReservationProvider cluster(String clusterId) {
        // Copies the shared config so setting one cluster id does not change the one seen by the
        // other providers.
        Configuration clusterConfig = new Configuration(config);
        clusterConfig.set(KubernetesConfigOptions.CLUSTER_ID, clusterId);
        return new ResourceReservationProvider(clusterConfig, flinkClient);
    }

    private static KubernetesResourceSpec spec(double cpu, long gib) {
        return new KubernetesResourceSpec(cpu, BigDecimal.valueOf(gib * GIB));
    }

    @Test
    void providerListsNodesWithAllocatableResources() {
        // Expected as spec(0.5, 2): 500m is 0.5 cores and 2Gi is 2 * GIB bytes.
        client.nodes().resource(new NodeBuilder().withNewMetadata().withName("node-a").endMetadata()
                .withNewStatus().addToAllocatable("cpu", new Quantity("500m")).addToAllocatable("memory", new Quantity("2Gi"))
                .endStatus().build()).create();
        Configuration unknown = new Configuration();
        unknown.set(AvailabilityOptions.KUBERNETES_CLUSTER_INFORMATION_NAME, "NoSuchProvider");
        // Both the default config and an unknown provider name must yield a provider that reports
        // node-a the same way.
        for (Configuration providerConfig : List.of(new Configuration(), unknown)) {
            ClusterInformationProvider provider = ClusterInformationProviderFactory.create(providerConfig);
            List<Node> nodes = provider.getAvailableNodes(client, "default");
            Map<String, KubernetesResourceSpec> resources = provider.getClusterResourcesInfo(client, "default", nodes);
            assertEquals(spec(0.5, 2), resources.get("node-a"));
        }
    }

    @Test
    void clustersShareNodeUntilItIsFullAndReleaseFreesIt() {
        KubernetesResourceSpec node = spec(4, 8);
        ResourceReservationProvider first = cluster("first");
        ResourceReservationProvider second = cluster("second");
        ResourceReservationProvider third = cluster("third");

        // On a 4-core, 8 GiB node, first and second each take 2 cores and 4 GiB, using up all the
        // CPU. Third's 1-core request then fails for lack of room, and its 5-core request fails
        // because it exceeds the whole node.
        assertTrue(first.tryOccupyResources("node-b", spec(2, 4), node));
        assertTrue(second.tryOccupyResources("node-b", spec(2, 4), node));
        assertFalse(third.tryOccupyResources("node-b", spec(1, 1), node));
        assertFalse(third.tryOccupyResources("node-b", spec(5, 1), node));
        // Reservations are stored as strings under "<cluster>.<node>.<resource>", with CPU written
        // as a double.
        assertEquals("2.0", configMap().get("second.node-b.cpu"));

        // Releasing 1 core and 2 GiB leaves first with 1 core and 4 - 2 = 2 GiB, which the next
        // line checks in bytes.
        assertTrue(first.tryReleaseResources(spec(1, 2)));
        assertEquals(String.valueOf(2 * GIB), configMap().get("first.node-b.memory"));
        // The freed core lets third fit: 1 + 2 + 1 = 4 cores and 2 + 4 + 1 = 7 GiB.
        assertTrue(third.tryOccupyResources("node-b", spec(1, 1), node));
        // Releasing everything removes first's keys and leaves third's reservation in place.
        assertTrue(first.tryReleaseAllResources());
        assertFalse(configMap().containsKey("first.node-b.cpu"));
        assertEquals("1.0", configMap().get("third.node-b.cpu"));
    }

    @Test
    void reservationOnNodeWithDottedNameIsKept() {
        KubernetesResourceSpec node = spec(4, 8);
        // The node name contains dots, so its key is "dotted.node-c.example.com.cpu". Other's
        // refusal shows the dotted reservation still counts against that node, since 3 + 3 = 6
        // cores exceeds 4.
        assertTrue(cluster("dotted").tryOccupyResources("node-c.example.com", spec(3, 4), node));
        assertFalse(cluster("other").tryOccupyResources("node-c.example.com", spec(3, 4), node));
        assertEquals("3.0", configMap().get("dotted.node-c.example.com.cpu"));
    }

    private static Map<String, String> configMap() {
        // The ConfigMap is read under the option's default name because the shared config never
        // sets it.
        return client.configMaps().withName(AvailabilityOptions.RESOURCE_RESERVATION_CONFIGMAP_NAME.defaultValue()).get().getData();
    }
}
