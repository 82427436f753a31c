/*
 * Starts SidhhikafkaJob as a separate java process, pointed at an in-process broker for both
 * receiving and sending. It then feeds events with EventFeeder and waits for two records on
 * easyview-out1. The key and value of each record are compared, and the job's output goes to a
 * temp log whose path appears in the failure message.
 */
package com.solnezo.easyview;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * J1: the command in its own JVM, as its users start it, between topics of an in-process broker.
 */
class SidhhikafkaJobTest {

    @Test
    void ruleOutputGoesToItsTopicAsJson() throws Exception {
        try (KafkaTestBroker broker = new KafkaTestBroker()) {
            String servers = broker.bootstrapServers();
            broker.createTopics("easyview-control", "easyview-events", "easyview-out1");
            // The child uses the same java binary, JVM arguments and class path as the test, so it
            // runs the same classes.
            List<String> command = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString()));
            command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
            command.addAll(List.of("-cp", System.getProperty("java.class.path"), SidhhikafkaJob.class.getName(),
                    "--flink.nativeRunning=true", "--flink.kafka.recieve.servers=" + servers, "--flink.kafka.send.servers=" + servers));
            Path log = Files.createTempFile("easyview-job", ".log");
            Process job = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log.toFile()).start();
            try {
                EventFeeder.feed(servers);
                // Waits up to 60 seconds for 2 records on the output topic.
                List<String> records = EventFeeder.read(servers, "easyview-out1", 2, Duration.ofSeconds(60));
                // Each record is parsed as JSON and reduced to "key value"; only key k1 is
                // expected, with value 1.0 then 3.0, in that order.
                assertEquals(List.of("k1 1.0", "k1 3.0"), records.stream().map(JSON::parseObject)
                        .map((JSONObject record) -> record.getString("key") + " " + record.get("value")).collect(Collectors.toList()), "job log: " + log);
            } finally {
                // The job never ends by itself, so it is killed even when feeding or the assertion
                // fails; waitFor makes it exit before the broker closes.
                job.destroyForcibly().waitFor();
            }
        }
    }
}
