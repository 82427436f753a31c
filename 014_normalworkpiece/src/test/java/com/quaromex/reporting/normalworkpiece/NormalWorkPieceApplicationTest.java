/*
 * Runs the whole job end to end. It starts a Kafka broker, creates the configured topic and
 * launches main in a child JVM. It feeds the job until its consumer group commits an offset, then
 * sends two pieces and polls the report database until each of nine tables shows its expected row.
 * The child's output goes to a temp file that is printed if the job dies, and the finally block
 * destroys the child.
 */
package com.quaromex.reporting.normalworkpiece;

import static java.nio.file.Files.readString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.quaromex.reporting.commons.utils.PropertiesUtils;
import com.solnezo.easyview.KafkaTestBroker;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.kafka.clients.admin.Admin;
import org.apache.kafka.clients.admin.NewTopic;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.serialization.StringSerializer;
import org.junit.jupiter.api.Test;

/**
 * J1: NormalWorkPieceApplication.main in its own JVM, as its users start it, reading JSON messages from an in-process
 * Kafka (DLP_KAFKA_SERVICES points it there) and writing into the report database of application.properties. Its
 * windows run on processing time (180 s each, two in a row), so the rows appear within three to six minutes; the test
 * waits up to ten, for a slow machine.
 */
class NormalWorkPieceApplicationTest {
    /**
     * Read when the class loads; a missing application.properties fails here with the
     * IllegalStateException from PropertiesUtils.
     */
    private static final Properties PROP = PropertiesUtils.readFile("application.properties");

    @Test
    void piecesReachEveryReportTable() throws Exception {
        ReportDatabase.reset();
        String topic = PROP.getProperty("kafka.topic");
        try (KafkaTestBroker broker = new KafkaTestBroker();
             Admin admin = Admin.create(Map.of("bootstrap.servers", broker.bootstrapServers()));
             KafkaProducer<String, String> producer = new KafkaProducer<>(Map.of("bootstrap.servers", broker.bootstrapServers()),
                     new StringSerializer(), new StringSerializer())) {
            // One partition, so every message lands in partition 0, the only one whose committed
            // offset is checked.
            admin.createTopics(List.of(new NewTopic(topic, 1, (short) 1))).all().get();
            File log = File.createTempFile("normal-workpiece-job", ".log");
            Process job = startMain(broker.bootstrapServers(), log);
            try {
                // The job starts reading at the topic's end: bad JSON (skipped) goes out until a checkpoint commits
                // an offset past it, so the job reads everything sent after that.
                TopicPartition partition = new TopicPartition(topic, 0);
                // Each pass sends one malformed message and waits a second; the loop stops once an
                // offset is committed.
                for (int i = 0; committed(admin, partition) == 0; i++) {
                    // Gives up after 120 passes, about two minutes, or at once if the child JVM
                    // has exited.
                    assertTrue(job.isAlive() && i < 120, "the job reads no messages");
                    producer.send(new ProducerRecord<>(topic, "{\"deviceId\": 6, bad")).get();
                    Thread.sleep(1000);
                }
                // 09:15 on 2024-12-30 gives hour 2024123009; that Monday opens ISO week 1 of 2025,
                // hence 202501, while its month stays 202412.
                long start = NormalWorkPieceRulesTest.millis(LocalDateTime.of(2024, 12, 30, 8, 0));
                long using = NormalWorkPieceRulesTest.millis(LocalDateTime.of(2024, 12, 30, 9, 15));
                // The two pieces differ only in beat, so every count table expects 2 and every
                // academic_beat_long table expects 30 + 10 = 40.
                for (int beat : new int[] {30, 10}) {
                    producer.send(new ProducerRecord<>(topic, "{\"factoryId\":1,\"workshopId\":2,\"productionLineId\":3,"
                            + "\"deviceGroupId\":4,\"workCenterId\":5,\"deviceId\":6,\"tenantId\":7,\"programName\":\"P1\","
                            + "\"academicBeatLong\":" + beat + ",\"usingDate\":" + using + ",\"shiftStartTime\":" + start
                            + ",\"shiftId\":9}")).get();
                }
                // Each entry holds the table, the columns read and the expected text from
                // ReportDatabase.rows, e.g. "9,2;" for shift 9 with count 2.
                String[][] expected = {
                    {"t_inf_produce_count_hourly_report", "t_hour,count", "2024123009,2;"},
                    {"t_inf_produce_count_daily_report", "t_day,count", "2024-12-30,2;"},
                    {"t_inf_produce_count_daily_shift_report", "shift_id,count", "9,2;"},
                    {"t_inf_produce_count_weekly_report", "t_year_week,count", "202501,2;"},
                    {"t_inf_produce_count_monthly_report", "t_year_month,count", "202412,2;"},
                    {"t_inf_oee_p_daily_shift_report", "shift_id,academic_beat_long", "9,40;"},
                    {"t_inf_oee_p_daily_report", "t_day,academic_beat_long", "2024-12-30,40;"},
                    {"t_inf_oee_p_weekly_report", "t_year_week,academic_beat_long", "202501,40;"},
                    {"t_inf_oee_p_monthly_report", "t_year_month,academic_beat_long", "202412,40;"}};
                // One deadline covers all nine tables, so time spent waiting on an early table
                // leaves less for the later ones.
                long deadline = System.currentTimeMillis() + 600_000;
                for (String[] table : expected) {
                    // Polls every five seconds; if the job has died, the test fails at once with
                    // its log instead of waiting out the deadline.
                    while (!ReportDatabase.rows(table[0], table[1]).equals(table[2]) && System.currentTimeMillis() < deadline) {
                        if (!job.isAlive()) {
                            fail("the job ended: " + readString(log.toPath()));
                        }
                        Thread.sleep(5000);
                    }
                    // Reached after a match or at the deadline; the final read puts the table name
                    // and its actual rows in the failure message.
                    assertEquals(table[2], ReportDatabase.rows(table[0], table[1]), table[0]);
                }
            } finally {
                // waitFor makes sure the child has exited before the broker and clients are closed
                // by try-with-resources.
                job.destroy();
                job.waitFor();
            }
        }
    }

    private static long committed(Admin admin, TopicPartition partition) throws Exception {
        var offset = admin.listConsumerGroupOffsets(PROP.getProperty("kafka.group.id"))
                          .partitionsToOffsetAndMetadata().get().get(partition);
        // A partition with no committed offset for the group yields null, read as 0, which keeps
        // the feeding loop going.
        return offset == null ? 0 : offset.offset();
    }

    /** java -cp (this classpath) NormalWorkPieceApplication, with this JVM's --add-opens flags and the broker override. */
    private static Process startMain(String bootstrapServers, File log) throws Exception {
        List<String> command = new ArrayList<>();
        // The child runs on the same Java installation as this test.
        command.add(System.getProperty("java.home") + "/bin/java");
        // Only flags starting with --add- (such as --add-opens) are passed on, so the module
        // access granted to the test JVM also holds in the child.
        for (String argument : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
            if (argument.startsWith("--add-")) {
                command.add(argument);
            }
        }
        // The child gets the test's classpath, so it finds the same application.properties.
        command.addAll(List.of("-cp", System.getProperty("java.class.path"), NormalWorkPieceApplication.class.getName()));
        ProcessBuilder builder = new ProcessBuilder(command);
        // The child inherits this process's environment with this variable added.
        builder.environment().put("DLP_KAFKA_SERVICES", bootstrapServers);
        System.out.println("NormalWorkPieceApplication log: " + log);
        // stderr is merged into stdout and both go to the temp file, which fail() prints if the
        // job ends early.
        builder.redirectErrorStream(true).redirectOutput(log);
        return builder.start();
    }
}
