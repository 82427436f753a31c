package com.solnezo.easyview;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import kafka.server.KafkaConfig;
import kafka.server.KafkaRaftServer;
import org.apache.kafka.clients.admin.Admin;
import org.apache.kafka.clients.admin.NewTopic;
import org.apache.kafka.common.Uuid;
import org.apache.kafka.common.utils.Time;
import org.apache.kafka.metadata.storage.Formatter;
import org.apache.kafka.server.common.MetadataVersion;

/**
 * Test scope: a one-node KRaft Kafka broker in-process on 127.0.0.1 (ports picked free), for the tests and the
 * README start. {@code main(topic...)} creates the topics, prints the bootstrap servers and runs until stopped.
 */
public final class KafkaTestBroker implements AutoCloseable {
    private final KafkaRaftServer server;
    private final String bootstrapServers;

    public KafkaTestBroker() throws Exception {
        int brokerPort = freePort();
        int controllerPort = freePort();
        String dir = Files.createTempDirectory("kraft").toString();
        Properties properties = new Properties();
        // One node holds both roles, so the voter list names only node 1 at the controller port.
        properties.put("process.roles", "broker,controller");
        properties.put("node.id", "1");
        properties.put("controller.quorum.voters", "1@127.0.0.1:" + controllerPort);
        properties.put("listeners", "PLAINTEXT://127.0.0.1:" + brokerPort + ",CONTROLLER://127.0.0.1:" + controllerPort);
        properties.put("controller.listener.names", "CONTROLLER");
        properties.put("listener.security.protocol.map", "PLAINTEXT:PLAINTEXT,CONTROLLER:PLAINTEXT");
        properties.put("log.dirs", dir);
        // With a single broker, the offsets topic must have replication factor 1, or consumer
        // groups could not store offsets.
        properties.put("offsets.topic.replication.factor", "1");
        properties.put("offsets.topic.num.partitions", "1");
        // A zero delay lets a consumer group's first rebalance finish at once instead of waiting.
        properties.put("group.initial.rebalance.delay.ms", "0");
        // The storage must be formatted with the same node id, directory and controller listener
        // name before the server starts; every instance gets its own cluster id and directory, so
        // instances share no data.
        new Formatter().setPrintStream(System.out).setClusterId(Uuid.randomUuid().toString()).setNodeId(1)
                .setDirectories(List.of(dir)).setMetadataLogDirectory(dir).setControllerListenerName("CONTROLLER")
                .setReleaseVersion(MetadataVersion.latestProduction()).run();
        server = new KafkaRaftServer(new KafkaConfig(properties), Time.SYSTEM);
        server.startup();
        bootstrapServers = "127.0.0.1:" + brokerPort;
    }

    public String bootstrapServers() {
        return bootstrapServers;
    }

    public void createTopics(String... topics) throws Exception {
        try (Admin admin = Admin.create(Map.<String, Object>of("bootstrap.servers", bootstrapServers))) {
            // Each topic gets one partition and replication factor 1; get() blocks until all are
            // created and rethrows a failure, such as a topic that already exists.
            admin.createTopics(Arrays.stream(topics).map(topic -> new NewTopic(topic, 1, (short) 1)).collect(Collectors.toList())).all().get();
        }
    }

    @Override
    public void close() {
        server.shutdown();
        // awaitShutdown blocks, so close returns only once the node has stopped.
        server.awaitShutdown();
    }

    private static int freePort() throws Exception {
        // Port 0 lets the OS choose a free port; the socket closes on return, so the number is
        // handed back unbound.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    public static void main(String[] topics) throws Exception {
        KafkaTestBroker broker = new KafkaTestBroker();
        broker.createTopics(topics);
        System.out.println("bootstrap servers: " + broker.bootstrapServers());
        // Joining the current thread never returns, so the broker runs until the process is
        // stopped.
        Thread.currentThread().join();
    }
}
