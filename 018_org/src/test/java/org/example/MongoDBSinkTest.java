/*
 * Runs MongoDBSink against an in-memory MongoDB server started in each test, writing raw BSON
 * documents through invoke and counting what lands in each collection. With the white flag, the
 * listed table shop.a is the only one written; with the black flag, it is the only one skipped. An
 * event with no database fails with IllegalStateException. A create replayed for the same document
 * leaves a single copy.
 */
package org.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.util.Arrays;
import java.util.Set;

import org.apache.flink.configuration.Configuration;
import org.bson.RawBsonDocument;
import org.junit.jupiter.api.Test;

/** The white and black table filters of MongoDBSink, against MongoDB in-process. */
class MongoDBSinkTest {

    /**
     * Returns the document counts of shop.a and shop.b after one create to each, with shop.a as
     * the only listed table.
     */
    static long[] writeToTablesAAndB(boolean isWhiteSet) throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        String endpoint = server.bindAndGetConnectionString();
        RawBsonDocument doc = RawBsonDocument.parse("{_id: 1}");
        // Copies only the first limit bytes of the backing buffer, so the sink gets exactly the
        // encoded document.
        byte[] bytes = Arrays.copyOf(doc.getByteBuffer().array(), doc.getByteBuffer().limit());
        // The third argument picks white (true) or black (false) handling of the listed tables.
        MongoDBSink sink = new MongoDBSink(endpoint, Set.of("shop.a"), isWhiteSet);
        try (MongoClient client = MongoClients.create(endpoint)) {
            sink.open(new Configuration());
            sink.invoke(new ChangeEvent("c", "shop", "a", bytes), null);
            sink.invoke(new ChangeEvent("c", "shop", "b", bytes), null);
            // The null database is refused under both filters; it is tried after the two writes,
            // so it cannot affect their counts.
            assertThrows(IllegalStateException.class, () -> sink.invoke(new ChangeEvent("c", null, "a", bytes), null));
            return new long[] {client.getDatabase("shop").getCollection("a").countDocuments(),
                    client.getDatabase("shop").getCollection("b").countDocuments()};
        } finally {
            // Runs in finally, so a failed assertion still closes the sink and stops the server.
            sink.close();
            server.shutdownNow();
        }
    }

    @Test
    void whiteListWritesOnlyListedTables() throws Exception {
        // [1, 0]: a is written and b is filtered out.
        assertEquals("[1, 0]", Arrays.toString(writeToTablesAAndB(true)));
    }

    @Test
    void blackListSkipsListedTables() throws Exception {
        // [0, 1]: a is skipped as listed and b is written.
        assertEquals("[0, 1]", Arrays.toString(writeToTablesAAndB(false)));
    }

    @Test
    void createEventReplayedAfterRestoreIsSkipped() throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        String endpoint = server.bindAndGetConnectionString();
        RawBsonDocument doc = RawBsonDocument.parse("{_id: 1, v: 'a'}");
        byte[] bytes = Arrays.copyOf(doc.getByteBuffer().array(), doc.getByteBuffer().limit());
        // An empty black list filters nothing.
        MongoDBSink sink = new MongoDBSink(endpoint, Set.of(), false);
        try (MongoClient client = MongoClients.create(endpoint)) {
            sink.open(new Configuration());
            sink.invoke(new ChangeEvent("c", "shop", "a", bytes), null);
            // The same create is sent again, as after a restore from a checkpoint. invoke does not
            // throw, and the count stays at 1.
            sink.invoke(new ChangeEvent("c", "shop", "a", bytes), null);
            assertEquals(1, client.getDatabase("shop").getCollection("a").countDocuments());
        } finally {
            sink.close();
            server.shutdownNow();
        }
    }
}
