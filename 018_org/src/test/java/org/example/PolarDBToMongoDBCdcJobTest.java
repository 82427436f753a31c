/*
 * Runs the whole job end to end. Its main method is started on its own thread against a Flink mini
 * cluster; it reads change events from a MariaDB database prepared here and writes documents into
 * an in-memory MongoDB server. Settings come from a YAML file written to the fixed path the job
 * reads. Credentials and the MongoDB endpoint come from the command-line arguments. One test
 * checks that inserts, an update and a delete reach MongoDB while a table with no doc column is
 * skipped; the other checks that setting both table filters makes main throw.
 */
package org.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.flink.client.program.ClusterClient;
import org.apache.flink.runtime.client.JobStatusMessage;
import org.apache.flink.runtime.testutils.MiniClusterResourceConfiguration;
import org.apache.flink.test.junit5.InjectClusterClient;
import org.apache.flink.test.junit5.MiniClusterExtension;
import org.bson.Document;
import org.bson.RawBsonDocument;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * J1 through PolarDBToMongoDBCdcJob.main: MariaDB on 127.0.0.1:17300 (.ci/run), user program/program, database
 * cdc018; MongoDB in-process. The job reads its settings from the fixed path /flink/usrlib/application.yaml.
 */
class PolarDBToMongoDBCdcJobTest {
    /**
     * The URL names no default schema, so each statement names the database cdc018 itself.
     */
    static final String URL = "jdbc:mysql://127.0.0.1:17300/?user=program&password=program";
    /**
     * The path the job reads its settings from; writeYaml writes it and tearDown deletes it.
     */
    static final Path YAML = Path.of("/flink/usrlib/application.yaml");

    /**
     * Mini cluster shared by the tests; main submits the job to it, and the first test cancels
     * what is still running at its end.
     */
    @RegisterExtension
    static final MiniClusterExtension CLUSTER = new MiniClusterExtension(
            new MiniClusterResourceConfiguration.Builder().setNumberSlotsPerTaskManager(2).build());

    /**
     * Started once for all tests; its endpoint is passed to the job as --mongodbendpoint.
     */
    static MongoServer mongo;
    static String endpoint;

    @BeforeAll
    static void setUp() throws Exception {
        mongo = new MongoServer(new MemoryBackend());
        endpoint = mongo.bindAndGetConnectionString();
        // Recreates the database so rows from earlier runs cannot show up. All three tables carry
        // the same table comment, but nodoc has no doc column, so its changes must not reach
        // MongoDB.
        sql("DROP DATABASE IF EXISTS cdc018", "CREATE DATABASE cdc018",
                "CREATE TABLE cdc018.docs (id INT PRIMARY KEY, doc VARBINARY(1000)) COMMENT 'is_document=1'",
                "CREATE TABLE cdc018.probe (id INT PRIMARY KEY, doc VARBINARY(1000)) COMMENT 'is_document=1'",
                "CREATE TABLE cdc018.nodoc (id INT PRIMARY KEY, name VARCHAR(20)) COMMENT 'is_document=1'");
    }

    @AfterAll
    static void tearDown() throws Exception {
        sql("DROP DATABASE IF EXISTS cdc018");
        Files.deleteIfExists(YAML);
        mongo.shutdownNow();
    }

    /**
     * Runs the statements in order on one connection and stops at the first that fails.
     */
    static void sql(String... statements) throws Exception {
        try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement()) {
            for (String statement : statements) {
                s.execute(statement);
            }
        }
    }

    /**
     * Binds the BSON bytes of json to the first parameter and id to the second, so each statement
     * must list doc before id.
     */
    static void putDoc(String statement, String json, int id) throws Exception {
        RawBsonDocument doc = RawBsonDocument.parse(json);
        try (Connection c = DriverManager.getConnection(URL); PreparedStatement s = c.prepareStatement(statement)) {
            s.setBytes(1, java.util.Arrays.copyOf(doc.getByteBuffer().array(), doc.getByteBuffer().limit()));
            s.setInt(2, id);
            s.executeUpdate();
        }
    }

    static void writeYaml(String filter) throws Exception {
        Files.createDirectories(YAML.getParent());
        // filter is spliced in whole between the source and checkpoint blocks, so it must be empty
        // or end with a newline. There is no target block; the endpoint comes from the arguments.
        Files.writeString(YAML, "source:\n  hostname: 127.0.0.1\n  port: 17300\n  database: cdc018\n" + filter
                + "checkpoint:\n  interval: 1000\n");
    }

    /**
     * Flag and value pairs for main: credentials and the MongoDB endpoint.
     */
    static String[] args() {
        return new String[] {"--polardbusername", "program", "--polardbpassword", "program", "--mongodbendpoint", endpoint};
    }

    @Test
    void copiesDocumentChangesAndSkipsTableWithoutDoc(@InjectClusterClient ClusterClient<?> cluster) throws Exception {
        writeYaml("");
        AtomicReference<Throwable> failure = new AtomicReference<>();
        // main runs on its own thread so the test can write rows and poll MongoDB meanwhile;
        // anything it throws is kept for the polling loop to report.
        Thread job = new Thread(() -> {
            try {
                PolarDBToMongoDBCdcJob.main(args());
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        job.start();
        try (MongoClient client = MongoClients.create(endpoint)) {
            MongoDatabase db = client.getDatabase("cdc018");
            // The snapshot's rows are dropped: a probe row written once the binlog is read shows the job is live.
            for (int i = 1; i <= 60 && db.getCollection("probe").countDocuments() == 0; i++) {
                // Stops early with the job's own error instead of waiting out the minute.
                if (failure.get() != null) {
                    throw new AssertionError("the job failed", failure.get());
                }
                // Each attempt inserts a new probe row with _id i, so there are at most 60 tries,
                // one a second.
                putDoc("INSERT INTO cdc018.probe (doc, id) VALUES (?, ?)", "{_id: " + i + "}", i);
                Thread.sleep(1000);
            }
            // Written before the docs changes; if the job copied it, a nodoc collection would
            // appear.
            sql("INSERT INTO cdc018.nodoc VALUES (1, 'skipped')");
            putDoc("INSERT INTO cdc018.docs (doc, id) VALUES (?, ?)", "{_id: 1, v: 'a'}", 1);
            putDoc("INSERT INTO cdc018.docs (doc, id) VALUES (?, ?)", "{_id: 2, v: 'b'}", 2);
            // After these four changes only _id 1 with v a2 should remain, since _id 2 is inserted
            // and then deleted.
            putDoc("UPDATE cdc018.docs SET doc = ? WHERE id = ?", "{_id: 1, v: 'a2'}", 1);
            // Plain SQL delete; the doc the sink needs comes from the before image of the row.
            sql("DELETE FROM cdc018.docs WHERE id = 2");
            MongoCollection<Document> docs = db.getCollection("docs");
            List<Document> found = new ArrayList<>();
            // Polls every 200 ms for up to a minute until the collection holds exactly the
            // expected document; the assertion after the loop reports the last state seen.
            for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end; Thread.sleep(200)) {
                found = docs.find().into(new ArrayList<>());
                if (found.equals(List.of(Document.parse("{_id: 1, v: 'a2'}")))) {
                    break;
                }
            }
            assertEquals(List.of(Document.parse("{_id: 1, v: 'a2'}")), found);
            // A nodoc collection would mean a row with no doc column was copied.
            assertFalse(db.listCollectionNames().into(new ArrayList<>()).contains("nodoc"));
        } finally {
            // Cancels every job not yet in a terminal state so the job thread can finish before
            // the next test.
            for (JobStatusMessage status : cluster.listJobs().get()) {
                if (!status.getJobState().isGloballyTerminalState()) {
                    cluster.cancel(status.getJobId()).get();
                }
            }
            // Waits at most a minute for the job thread; the test does not fail if the thread is
            // still alive after that.
            job.join(60_000);
        }
    }

    @Test
    void refusesWhiteAndBlackListsTogether() throws Exception {
        // Both filters are set at once; main must throw with this exact message.
        writeYaml("filter:\n  whiteTableSet: cdc018.docs\n  blackTableSet: cdc018.probe\n");
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> PolarDBToMongoDBCdcJob.main(args()));
        assertEquals("filter.whiteTableSet and filter.blackTableSet cannot be both configured", e.getMessage());
    }
}
